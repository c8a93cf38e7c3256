/*
 * Shows the state of the user's identity verification, chosen by the AuthStatus passed in the
 * "status" extra. onCreate binds the text views, then one show method per state rewrites the
 * title, texts and visibility of the shared layout. The ok button routes by state: a failed video
 * check resets the server-side certify status to 0 and opens the authority screen, a failed
 * submission reopens the submit form, and every state closes this screen. The "more" view is the
 * one BaseAuthActivity wires to its quit menu.
 */
package im.yifei.seeu.module.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;

import im.yifei.seeu.R;
import im.yifei.seeu.module.authentication.activity.AuthenticatiuonAuthorityActivity;

import java.util.HashMap;

public class AuthStatusActivity extends BaseAuthActivity {

    TextView actionBarTitle;
    TextView titleText;
    TextView contentText;
    TextView listText;
    TextView otherText;
    View moreView;
    View okView;
    AuthStatus status;

    // 查看审核状态
    public static void start(Context context, AuthStatus status) {
        Intent intent = new Intent(context, AuthStatusActivity.class);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    private void showAuthenticated() {
        actionBarTitle.setText("已认证");
        titleText.setVisibility(View.GONE);
        contentText.setText(R.string.auth_status_had_auth_content);
        listText.setText(R.string.auth_status_had_auth_list);
        otherText.setVisibility(View.GONE);
        // Hiding more removes the entry point to the quit menu that BaseAuthActivity attaches to
        // this view.
        moreView.setVisibility(View.GONE);
    }

    /**
     * Leaves more visible, so the user can still quit certification from here, and ok leads back
     * to the submit form.
     */
    private void showNotPassed() {
        actionBarTitle.setText("提交信息");
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.auth_status_not_pass_title);
        contentText.setText(R.string.auth_status_not_pass_content);
        listText.setText(R.string.auth_status_not_pass_list);
        otherText.setText("详情请咨询SeeU客服");
        otherText.setVisibility(View.VISIBLE);
    }

    private void showSubmitted() {
        actionBarTitle.setText("提交信息");
        titleText.setVisibility(View.GONE);
        contentText.setText(R.string.auth_status_had_submit);
        listText.setVisibility(View.GONE);
        otherText.setVisibility(View.GONE);
        // Without the ok button this state offers no way forward; the user can only leave with
        // back or through the more menu.
        okView.setVisibility(View.GONE);
    }

    private void showVideoNotPassed() {
        actionBarTitle.setText("视频认证");
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.auth_status_not_pass_video_title);
        contentText.setText(R.string.auth_status_not_pass_video_content);
        listText.setText(R.string.auth_status_not_pass_video_list);
        otherText.setText("详情请咨询SeeU客服");
        otherText.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_status);

        status = (AuthStatus) getIntent().getSerializableExtra("status");
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        titleText = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.content);
        listText = (TextView) findViewById(R.id.listTextView);
        otherText = (TextView) findViewById(R.id.other);
        moreView = findViewById(R.id.more);
        okView = findViewById(R.id.ok);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (status == AuthStatus.notPassVideo) {
                    HashMap<String, Object> param1 = new HashMap<String, Object>();
                    param1.put("status", 0);
                    // Passed without a callback, so the next screen opens without waiting for the
                    // reset, and a failed reset is not reported here.
                    AVCloud.callFunctionInBackground("SetUserCertifyStatus", param1, null);
                    AuthenticatiuonAuthorityActivity.start(AuthStatusActivity.this);
                } else if (status == AuthStatus.notPass) {
                    AuthSubmitActivity.start(AuthStatusActivity.this);
                }
                AuthStatusActivity.this.finish();
            }
        });

        // videoSubmit has no case, so that state keeps the layout's default texts; the ok handler
        // above also finishes without opening anything for auth and submit.
        switch (status) {
            case auth:
                showAuthenticated();
                break;
            case notPass:
                showNotPassed();
                break;
            case submit:
                showSubmitted();
                break;
            case notPassVideo:
                showVideoNotPassed();
                break;
        }
    }

    public enum AuthStatus {
        auth, notPass, notPassVideo, submit, videoSubmit
    }
}
