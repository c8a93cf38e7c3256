/*
 * Screen that asks another user to become a friend. onCreate reads the target's id and avatar URL
 * from the launching intent and shows both users' avatars. The send button posts the typed message
 * through CloudApi3.askFriends and then closes the screen, while cancel just closes it. The userId
 * field carries the target from onCreate to the click handler.
 */
package im.yifei.seeu.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import util.ToastUtils;

public class AddFriendDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "userId" extra; null if the launcher left it out, and it is
     * passed to askFriends unchanged.
     */
    String userId;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_cancel:
                finish();
                break;
            case R.id.send_send:
                String message = ((EditText) findViewById(R.id.send_message)).getText().toString();
                // The message goes with the friend request. Both callbacks can run after
                // finish() below, so the toast relies on the activity context staying usable.
                CloudApi3.askFriends(userId, message, new ApiCallback<String>() {
                    @Override
                    public void onError(AVException error) {
                        ToastUtils.showError(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Logs the server's reply through the analytics helper; the empty-string
                        // concatenation turns a null result into the text "null" instead of
                        // failing.
                        Analytics.trackError("添加好友", ""+result);
                        ToastUtils.showShort(AddFriendDialog.this, "添加好友请求成功");
                    }
                });
                // Closes at once without waiting for the request, so the outcome shows only as a
                // toast.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_add_friend);
        Intent intent = getIntent();
        String avatar = intent.getStringExtra("opposti_avatar");
        userId = intent.getStringExtra("userId");

        View send = findViewById(R.id.send_send);
        View cancel = findViewById(R.id.send_cancel);
        ImageView avatar_from = (ImageView) findViewById(R.id.iv_send_avatar);
        ImageView avatar_to = (ImageView) findViewById(R.id.iv_receive_avatar);
        send.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Both avatars load with the same sampling size of 500; the sender side comes from the
        // logged-in user, the receiver side from the "opposti_avatar" extra.
        ImageLoaderHelper.displayImageWithSampling(AddFriendDialog.this, avatar_from, 500, User.getCurrentUser().getAvatarUrl());
        ImageLoaderHelper.displayImageWithSampling(AddFriendDialog.this, avatar_to, 500, avatar);
    }
}
