/*
 * Runs the step where the user starts a video call to the support account for verification. On
 * creation two background calls run: checkWorkTime marks the call button selected only when the
 * server reports working hours, and loadSecretary fetches the account to call. Tapping the
 * selected button confirms in a dialog and then starts the call; an "authfinish" event closes the
 * screen.
 */
package im.yifei.seeu.module.authentication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;
import util.ToastUtils;
import im.yifei.seeu.widget.LoadingDialog;

import java.util.HashMap;

public class VideoAuthenticationActivity extends BaseActivity implements View.OnClickListener {
    TextView videoButton;
    /**
     * Stays null until loadSecretary succeeds; startVideoCall checks it before placing the call.
     */
    String secretary;
    public LoadingDialog loadingDialog2;

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoAuthenticationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    public void startVideoCall() {
        final DeleteDialog dialog = new DeleteDialog(this, "立刻接通SeeU客服开始视频认证。");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the account has not arrived yet, the dialog closes and the fetch is retried,
                // so the user must tap the button again to place the call.
                if (secretary == null) {
                    loadSecretary();
                    dialog.dismiss();
                    return;
                }
                FriendsVideoActivity.startCallInternal(VideoAuthenticationActivity.this, secretary, false, true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void loadSecretary() {
        AVCloud.callFunctionInBackground("GetSeeUSecretary", null, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e == null) {
                    secretary = s;
                } else {
                    ToastUtils.showShort("" + e.getMessage());
                }
            }
        });
    }

    public void checkWorkTime() {
        loadingDialog2.show();
        AVCloud.callFunctionInBackground("GetWorkTimeValid", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (e == null) {
                    // On a failed request the button keeps its current selected state, and the
                    // loading dialog is dismissed in both cases.
                    boolean worktime = (Boolean) hashMap.get("worktime");
                    videoButton.setSelected(worktime);
                }

                loadingDialog2.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoTV:
                if (videoButton.isSelected()) {
                    startVideoCall();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_authentication);

        // The dialog has to exist before checkWorkTime runs, because that call shows it at once.
        loadingDialog2 = new LoadingDialog(this);

        videoButton = (TextView) findViewById(R.id.videoTV);
        videoButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
        checkWorkTime();
        loadSecretary();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes when VideoAuditActivity posts "authfinish" at creation, so this screen closes once
     * the review screen opens.
     */
    public void onEvent(StringHolder stringHolder) {
        LogUtils.b(stringHolder);
        if (stringHolder.value.equals("authfinish")) {
            this.finish();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }


}
