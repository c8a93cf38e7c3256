/*
 * Lets a user who has just passed SMS verification choose a new password of at least six
 * characters and save it to the current AVUser. The save happens only when that user carries a
 * true "resetPassword" flag, and the same save clears the flag again. On success the app moves on
 * to PrepareMainActivity; without the flag the user is logged out instead.
 */
package im.yifei.seeu.module.settings.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.dialog.LoadingDialogManager;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.util.NetworkUtils;
import util.AppConfig;
import util.ToastUtils;

/**
 * 密码重设界面
 */
public class ForgetNewPasswordActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Set by validatePassword and read by the submit branch, so it always holds the text from the
   * most recent validation.
   */
  private String password;
  private ImageView backView;
  private TextView submitView;
  private EditText passwordInput;
  private InputMethodManager inputMethodManager;
  private String phone;
  private String userId;


  private void initViews() {
    backView = (ImageView) findViewById(R.id.iv_back);
    passwordInput = (EditText) findViewById(R.id.et_password);
    submitView = (TextView) findViewById(R.id.tv_submit);
    backView.setOnClickListener(this);
    submitView.setOnClickListener(this);
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // Both calls together bring the keyboard up for the password field as soon as the screen
    // opens.
    inputMethodManager.showSoftInput(passwordInput, InputMethodManager.RESULT_SHOWN);
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * 效验密码
   */
  private boolean validatePassword() {
    boolean validate = false;
    password = passwordInput.getText().toString();
    if (TextUtils.isEmpty(password)) {
      passwordInput.setError("密码不能为空");
      passwordInput.requestFocus();
    } else if (password.length() < 6) {
      passwordInput.setError("密码不能少于6位");
      passwordInput.requestFocus();
    } else {
      validate = true;
    }
    return validate;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
        break;

      /**
       * 提交新密码
       */
      case R.id.tv_submit:
        if (validatePassword()) {
          // Stays disabled until the save callback re-enables it, so a second tap cannot start
          // another save while one is running.
          submitView.setClickable(false);
          final AVUser currentUser = AVUser.getCurrentUser();
          // ForgetPasswordActivity sets this flag to true after the SMS login; the password is
          // changed only while it is true.
          if (currentUser.getBoolean("resetPassword")) {
            showLoading();
            currentUser.setPassword(password);
            // Clearing the flag in the same save means a later visit to this screen would take the
            // logout branch.
            currentUser.put("resetPassword", false);
            currentUser.saveInBackground(new SaveCallback() {
              @Override
              public void done(AVException e) {
                if (e == null) {
                  LoadingDialogManager.getInstance().dismiss2();
                  ToastUtils.showShort(getApplicationContext(), "修改成功");
                  submitView.setClickable(true);
                  PrepareMainActivity.start(ForgetNewPasswordActivity.this);
                  inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                } else {
                  showError(e);
                  submitView.setClickable(true);
                }
                dismissLoading();
              }
            });
          } else {
            AVUser.getCurrentUser();
            // Without the flag nothing is saved: the session is ended and only a generic error
            // toast is shown.
            AVUser.logOut();
            showToast("未知错误");
          }
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_input_new_password);
    initViews();
    userId = getIntent().getStringExtra("userId");
    phone = getIntent().getStringExtra("phone");
    // Caches the current network type in AppConfig.networkKey each time this screen is created.
    AppConfig.networkKey = NetworkUtils.getNetworkType(this);
  }
}
