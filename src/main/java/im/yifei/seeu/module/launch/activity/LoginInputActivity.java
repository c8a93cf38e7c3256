/*
 * Signs in with a phone number and password. A tap on the login button hides the keyboard, then
 * validateInput checks the trimmed phone and the untrimmed password; if they pass, login calls
 * CloudApi3.login. On success it stores the phone, clears a pending resetPassword flag, sets up
 * local storage with VS, broadcasts "loginbeforfinish" and sends the user either to
 * AddUserInforActivity or to PrepareMainActivity.
 */
package im.yifei.seeu.module.launch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.settings.activity.ForgetPasswordActivity;

/**
 * 手机号和密码登录
 */
public class LoginInputActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private View loginView;
    private InputMethodManager inputMethodManager;

    /**
     * phone may be null, as LoginNotActivity passes; it only prefills the field.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, LoginInputActivity.class);
        // Reuses an instance already in the stack and drops the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 从广播接收者打开时没有Activity栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * Checks run in order and only the first failure is shown, with focus on its field; e.g.
     * "1381234567" has 10 digits and fails the length check before the format check is tried.
     */
    private boolean validateInput(String phone, String password) {
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            phoneEdit.setError("手机号长度不能少于11位");
            phoneEdit.requestFocus();
        } else if (!RegisterPhoneActivity.isValidPhone(phone)) {
            phoneEdit.setError("请输入正确的手机号");
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordEdit.setError("密码不能为空");
            passwordEdit.requestFocus();
        } else if (password.length() < 6) {
            passwordEdit.setError("密码不能少于6位");
            passwordEdit.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * The button is disabled until the callback returns, on either path.
     */
    private void login(final String phone, String password) {
        loginView.setClickable(false);
        showLoadingWithMessage("正在登录");
        CloudApi3.login(phone, password, new ApiCallback<User>() {
            @Override
            public void onSuccess(User user) {
                dismissLoading();
                loginView.setClickable(true);
                // Remembers the phone, not the password, as the saved user name.
                PrefsHelper.saveUsername(LoginInputActivity.this, phone);
                // The flag is cleared in the background; login goes on without waiting for that
                // save.
                if (user.getBoolean("resetPassword")) {
                    user.put("resetPassword", false);
                    user.saveInBackground();
                }
                VS.initialize(getApplicationContext());
                // LoginNotActivity listens for this action and closes itself.
                sendBroadcast(new Intent("loginbeforfinish"));
                // A missing nickname or avatar sends the user to finish the profile; this screen
                // is closed only on that path.
                if (user.getNickname().equals("") || user.getAvatarUrl().equals("")) {
                    AddUserInforActivity.start(LoginInputActivity.this);
                    finish();
                } else {
                    PrefsHelper.saveAvatar(LoginInputActivity.this, user.getAvatarUrl());
                    PrepareMainActivity.start(LoginInputActivity.this);
                }
            }

            @Override
            public void onError(AVException e) {
                dismissLoading();
                loginView.setClickable(true);
                showError(e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // The keyboard is hidden before validation, so error popups are not covered.
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (validateInput(phone, password)) {
                    login(phone, password);
                }
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_input);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginView = findViewById(R.id.tv_login);
        loginView.setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With a prefilled phone, focus goes straight to the password.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            passwordEdit.requestFocus();
        }
    }
}
