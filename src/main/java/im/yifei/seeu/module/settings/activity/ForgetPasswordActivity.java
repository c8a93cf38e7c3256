/*
 * Drives the first step of password recovery: it checks an 11-digit phone number starting 13, 15,
 * 17 or 18, asks CloudApi2 to send a reset SMS, and then logs in with that phone and the received
 * code. A successful send starts a 60-second ResendCountdownTimer, which swaps the countdown label
 * for a resend link when it ends. validatePhone captures the phone, both the send and the login
 * calls reuse it, and codeSent blocks submission until a send has succeeded. A successful login
 * marks the user with "resetPassword" and opens ForgetNewPasswordActivity with the user id and
 * phone.
 */
package im.yifei.seeu.module.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
  private ImageView backView;
  private TextView sendCodeView;
  private TextView timerView;
  private TextView resendView;
  private TextView submitView;
  private EditText phoneInput;
  private EditText codeInput;
  private String userId;
  private InputMethodManager inputMethodManager;
  private String phone;

  /**
   * Set to true only in the send callback's success path and never reset, so once one code has
   * been sent, submission stays allowed.
   */
  boolean codeSent = false;

  private ResendCountdownTimer countDownTimer;

  private void initViews() {
    backView = (ImageView) findViewById(R.id.iv_back);
    sendCodeView = (TextView) findViewById(R.id.tv_send_code);
    timerView = (TextView) findViewById(R.id.tv_time);
    resendView = (TextView) findViewById(R.id.tv_resend_code);
    submitView = (TextView) findViewById(R.id.tv_submit);
    phoneInput = (EditText) findViewById(R.id.et_phone);
    codeInput = (EditText) findViewById(R.id.et_code);

    // 60,000 ms in total with 1,000 ms ticks, so the label is updated once per second.
    countDownTimer = new ResendCountdownTimer(60000, 1000);

    backView.setOnClickListener(this);
    sendCodeView.setOnClickListener(this);
    resendView.setOnClickListener(this);
    submitView.setOnClickListener(this);
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(phoneInput, InputMethodManager.RESULT_SHOWN);
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * 效验手机号
   */
  private boolean validatePhone() {
    boolean validate = false;
    // Stores the raw text in the shared phone field even when validation then fails.
    phone = phoneInput.getText().toString();
    // Input under 11 characters fails here; longer input reaches isValidPhone and fails the
    // pattern there.
    if (TextUtils.isEmpty(phone) || phoneInput.getText().length() < 11) {
      phoneInput.setError("手机号长度不能少于11位");
      phoneInput.requestFocus();
    } else if (!isValidPhone(phone)) {
      phoneInput.setError("请输入正确的手机号");
      phoneInput.requestFocus();
    } else {
      validate = true;
    }
    return validate;
  }

  /**
   * 效验验证码
   */
  private boolean validateCode() {
    // Checks only for emptiness; the server verifies the code itself during the SMS login.
    boolean validate = true;
    if (TextUtils.isEmpty(codeInput.getText().toString())) {
      codeInput.setError("验证码不能为空");
      codeInput.requestFocus();
      validate = false;
    }
    return validate;
  }

  /**
   * 发送短信
   */
  private void sendSmsCode() {
    // Uses the phone captured by the last validatePhone call, trimmed; the resend link calls this
    // without validating again.
    CloudApi2.requestPasswordReset(phone.trim(), new ApiCallback<Object>() {
      @Override
      public void onError(AVException error) {
        showToast(error.getMessage());
        Log.e("发送验证码出错", "" + error.getMessage());
        // Re-enables the send button that the click handler disabled, so the user can retry after
        // an error.
        sendCodeView.setClickable(true);
      }

      @Override
      public void onSuccess(Object object) {
        // Hides both the send and resend links while the countdown runs; onFinish brings back only
        // the resend link.
        sendCodeView.setVisibility(View.GONE);
        resendView.setVisibility(View.GONE);
        countDownTimer.start();
        timerView.setVisibility(View.VISIBLE);
        codeSent = true;
      }
    });
  }

  public boolean isValidPhone(String val) {
    // Accepts exactly 11 digits, a prefix of 13, 15, 17 or 18 plus eight more digits, so
    // 13812345678 matches and 14812345678 does not.
    Pattern pattern = Pattern.compile("^((13[0-9])|(15[0-9])" + "|(17[0-9])|(18[0-9]))\\d{8}$");
    Matcher matcher = pattern.matcher(val);
    return matcher.matches();
  }



  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        // Cancelling stops pending ticks that would otherwise keep updating the labels after the
        // screen is finished.
        countDownTimer.cancel();
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
        break;

      /**
       * 获取验证码
       */
      case R.id.tv_send_code:
        if (validatePhone()) {
          sendCodeView.setClickable(false);
          sendSmsCode();
        }
        break;

      /**
       * 重发验证码
       */
      case R.id.tv_resend_code:
        // Has no validatePhone check or disabled state; it reuses the phone from the earlier
        // successful send.
        sendSmsCode();
        break;

      /**
       * 提交 验证码
       */
      case R.id.tv_submit:
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        final String code = codeInput.getText().toString().trim();
        if (validateCode()) {
          // Blocks login until a code request has succeeded at least once.
          if (!codeSent) {
            showToast("请先获取验证码");
          } else {
            submitView.setClickable(false);
            showLoading();
            // The callback runs for both outcomes, and loading and the submit button are restored
            // after either one.
            AVUser.loginBySMSCodeInBackground(phone, code, new LogInCallback<AVUser>() {
              @Override
              public void done(AVUser avUser, AVException e) {
                if (e == null) {
                  /**
                   * 告诉后台已重置密码
                   */
                  avUser.put("resetPassword", true);
                  // Saved without a callback; the next screen changes the password only if it
                  // reads this flag as true.
                  avUser.saveInBackground();
                  Toast.makeText(ForgetPasswordActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                  countDownTimer.cancel();
                  // Passes the object id and the phone as extras named "userId" and "phone".
                  Intent intent = new Intent(ForgetPasswordActivity.this, ForgetNewPasswordActivity.class);
                  userId = avUser.getObjectId();
                  intent.putExtra("userId", userId);
                  intent.putExtra("phone", phone);
                  startActivity(intent);
                  overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
                } else {
                  showError(e);
                }
                dismissLoading();
                submitView.setClickable(true);
              }
            });
          }
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forget);
    initViews();
  }

  class ResendCountdownTimer extends CountDownTimer {
    public ResendCountdownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      timerView.setVisibility(View.GONE);
      resendView.setVisibility(View.VISIBLE);
      countDownTimer.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Integer division drops the remainder, and values under 10 get a leading zero: 9,400 ms
      // left shows "09S" and 42,700 ms shows "42S".
      long sendTime = millisUntilFinished / 1000;
      String s = sendTime < 10 ? "0" : "";
      timerView.setText(s + sendTime + "S");
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Matches the back icon: stops the timer, hides the keyboard and finishes with the reverse
    // slide animation.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      countDownTimer.cancel();
      inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
      finish();
      overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
    }
    // Returns false for every key, including back, so the event is reported as not consumed.
    return false;

  }
}
