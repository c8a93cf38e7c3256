/*
 * Shows the waiting screen while a video verification is under review, and lets the user abandon
 * verification from a context menu. The quit path confirms in a dialog, sets the certification
 * status to -1 on the server, then returns to AuthenticatiuonAuthorityActivity, which reads that
 * status and shows its agreement page.
 */
package im.yifei.seeu.module.authentication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.module.common.dialog.DeleteDialog;

import java.util.HashMap;

public class VideoAuditActivity extends BaseActivity implements View.OnClickListener {
    ImageView menuImage;

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoAuditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * The server call starts only after the user confirms; on success the screen switches back and
     * finishes, on failure it stays open so the user can try again.
     */
    public void showQuitDialog(){
        final DeleteDialog dialog = new DeleteDialog(this,"退出认证，当前的认证进度将清空，是否确定退出？");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading();
                HashMap hashMap = new HashMap();
                hashMap.put("status",-1);
                AVCloud.callFunctionInBackground("SetUserCertifyStatus", hashMap, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        if(e == null){
                            showToast("退出认证成功");
                            AuthenticatiuonAuthorityActivity.start(VideoAuditActivity.this);
                            VideoAuditActivity.this.finish();
                        }else {
                            showToast("请求失败，请稍后重试");
                        }
                        // After a successful quit the activity is already finishing, so the
                        // loading indicator is dismissed only when the request failed.
                        if(!isFinishing()){
                            dismissLoading();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mImagMenu:
                // The image was registered for a context menu in onCreate, which is what lets this
                // tap open the menu.
                openContextMenu(menuImage);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_audit);
        menuImage = (ImageView) findViewById(R.id.mImagMenu);
        menuImage.setOnClickListener(this);
        // Posting "authfinish" closes any AuthenticatiuonAuthorityActivity or
        // VideoAuthenticationActivity still open, since both finish on that event; this screen
        // does not register itself, so it stays.
        EventBus.getDefault().post(new StringHolder("authfinish"));
        registerForContextMenu(menuImage);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.menu_auth_handle,menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void onQuitClick(MenuItem item) {
        showQuitDialog();
    }
}
