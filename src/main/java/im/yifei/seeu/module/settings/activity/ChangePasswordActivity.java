/*
 * Lets a signed-in user change their password and then signs back in with it. initViews binds the
 * fields, opens the keyboard and reads the userId extra. A submit tap captures the current
 * username, runs validateInput, and then calls UserApi.changePassword. On success the session is
 * logged out and CloudApi3.login runs with that username and the new password. The user then
 * either goes to a profile-completion screen, or has the avatar saved and VS initialized, before
 * the screen finishes. validateInput fills currentPasswordText and newPassword, which the
 * callbacks read, so validation must run before the request.
 */
package im.yifei.seeu.module.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.api.UserApi;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.dialog.LoadingDialogManager;
import im.yifei.seeu.module.launch.activity.AddUserInforActivity;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText currentPasswordEdit;
    /**
     * Despite its name, this field supplies the new password. Nothing compares it against a second
     * entry.
     */
    private EditText repeatPasswordEdit;
    private ImageView backButton;
    TextView submitButton;
    private String currentPasswordText;
    String newPassword;
    private InputMethodManager inputMethodManager;
    private String userId;

    /**
     * The context must be an Activity because it is cast for the slide animation. userId travels
     * as the "userId" extra that initViews reads.
     */
    public static void start(Context context,String userId) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userId",userId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right,
                R.anim.normal_out_to_left);
    }

    /**
     * 检验输入合法性
     */
    private boolean validateInput() {
        // Returns true only when the current password is non-empty and the new one has at least
        // six characters. For example, a new password "abc" fails with a length error. An empty
        // current password with a valid new one returns false because isAllValidate is false. Both
        // fields are checked on every call, so both errors can show at once.
        boolean isValid = false;
        boolean isAllValidate = true;
        currentPasswordText = currentPasswordEdit.getText().toString();
        newPassword = repeatPasswordEdit.getText().toString();

        if (TextUtils.isEmpty(currentPasswordText)) {
            currentPasswordEdit.setError("密码不能为空");
            currentPasswordEdit.requestFocus();
            isAllValidate = false;
        }

        if (TextUtils.isEmpty(newPassword)) {
            repeatPasswordEdit.setError("密码不能为空");
            repeatPasswordEdit.requestFocus();
        } else if (newPassword.length() < 6) {
            repeatPasswordEdit.setError("密码不能少于6位");
            repeatPasswordEdit.requestFocus();
        } else {
            // A missing or empty userId shows a toast but does not change the returned result.
            if (userId == null || "".equals(userId)) {
                ToastUtils.showShort(getApplicationContext(),"用户ID丢失，请重新登录");
            }
            isValid = isAllValidate;
        }
        return isValid;
    }

    public void initViews() {
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.currentPasswordEdit = (EditText) findViewById(R.id.currentPasswordET);
        this.repeatPasswordEdit = (EditText) findViewById(R.id.et_repeat_password);
        this.submitButton = (TextView) findViewById(R.id.submitTV);
        currentPasswordEdit.setFocusable(true);
        currentPasswordEdit.setFocusableInTouchMode(true);
        currentPasswordEdit.requestFocus();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(currentPasswordEdit, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.submitButton.setOnClickListener(this);
        // A missing extra leaves userId null, which validateInput reports with a toast.
        userId=getIntent().getStringExtra("userId");
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                inputMethodManager.hideSoftInputFromWindow(currentPasswordEdit.getWindowToken(),
                        0);
                finish();
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;
            case R.id.submitTV:
                // The username is captured before the change because the session is logged out on
                // success and the re-login below needs it.
                User currentUser = User.getCurrentUser();
                if (currentUser == null) {
                    ToastUtils.showShort("请重新登录");
                    break;
                }
                final String username = currentUser.getUsername();
                Log.e("获取账号",username);
                inputMethodManager.hideSoftInputFromWindow(currentPasswordEdit.getWindowToken(),
                        0);
                if (validateInput() ) {
                    LoadingDialogManager.getInstance().show2(ChangePasswordActivity.this, "正在修改");

                    // The button stays unclickable until one of the callbacks re-enables it, so
                    // repeat taps cannot start a second request while one is running.
                    submitButton.setClickable(false);
                    UserApi.changePassword(currentPasswordText, newPassword, new ApiCallback<Object>() {

                        @Override
                        public void onError(AVException e) {
                            LoadingDialogManager.getInstance().dismiss2();
                            submitButton.setClickable(true);
                            ToastUtils.showShort(e.getMessage());
                        }

                        @Override
                        public void onSuccess(Object result) {
                            submitButton.setClickable(true);
                            LoadingDialogManager.getInstance().dismiss2();
                            ToastUtils.showShort("修改成功");
                            // Logging out first makes the login below open a fresh session with
                            // the new credentials.
                            AVUser.logOut();
                            CloudApi3.login(username,newPassword, new ApiCallback<User>() {
                                @Override
                                public void onError(AVException e) {
                                    showError(e);
                                }

                                @Override
                                public void onSuccess(User user) {
                                    PrefsHelper.saveUsername(ChangePasswordActivity.this, username);
                                    // If the account has a resetPassword flag set, it is cleared
                                    // and saved in the background.
                                    if(user.getBoolean("resetPassword")){
                                        user.put("resetPassword",false);
                                        user.saveInBackground();
                                    }
                                    // An empty nickname or avatar URL sends the user to the
                                    // profile-completion screen. Otherwise the avatar URL is saved
                                    // to prefs and VS is initialized with the application context.
                                    // Both paths then finish this screen.
                                    if (user.getNickname().equals("")||user.getAvatarUrl().equals("")) {
                                        AddUserInforActivity.start(ChangePasswordActivity.this);
                                        finish();
                                    }else{
                                        PrefsHelper.saveAvatar(ChangePasswordActivity.this,
                                                user.getAvatarUrl());
                                        VS.initialize(getApplicationContext());
                                    }
                                    finish();
                                }
                            });
                        }
                    });
                    break;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initViews();
    }
}
