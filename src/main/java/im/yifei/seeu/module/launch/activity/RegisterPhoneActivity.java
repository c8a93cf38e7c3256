/*
 * Collects a phone number for sign-up, checks it locally, then asks the cloud whether it is
 * already registered. A registered number brings up a full-screen popup that offers login or
 * re-entry. An unregistered number gets an SMS code sent through AVOSCloud and moves on to
 * RegistCodeActivity with that number. The steps share three pieces of state: the phone field, the
 * agreement toggle and the register button's clickable flag. A "loginbeforfinish" broadcast,
 * listened for from onCreate until onDestroy, closes this screen from elsewhere.
 */
package im.yifei.seeu.module.launch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.module.settings.activity.UserAgreementActivity;
import util.AppConfig;
import util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入手机号，点击注册，发送请求，请求成功（手机号已注册），显示popwindow,
 */
public class RegisterPhoneActivity extends BaseActivity implements View.OnClickListener{
	private ImageView	backView		;
	private ImageView	userPhoneView	;
	private ImageView	registerView	;
	private EditText	phoneEdit		;
	private InputMethodManager  inputMethodManager;
	/**
	 * Filled by validateInput and read later by both cloud calls and the SMS callback, so it holds
	 * the number as it was when register was tapped.
	 */
	private String phone;
	private View popupView;
	private PopupWindow popupWindow;
	private ImageView phoneLoginView;
	private ImageView resumeLoadView;
	private TextView agreementView;
	private ImageView agreeView;
	private ReceiveBroadCast receiver;
	/**
	 * Starts true to match agreeView being selected in initViews. The agree toggle flips it, and
	 * validateInput refuses to continue while it is false.
	 */
	private boolean agreed=true;

	public static void start(Context context){
		Intent starter=new Intent(context,RegisterPhoneActivity.class);
		// With CLEAR_TOP, if this activity is already in the task, the activities above it are
		// closed and that instance comes to the front.
		starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(starter);
	}

	/**
	 * The phone checks run in order: empty or shorter than 11 characters gives the length error,
	 * otherwise the regex decides. The agreement is checked on its own, so a bad number and a
	 * missing agreement are both reported. Example: "1381234567" (10 chars) fails on length;
	 * "138123456789" (12 chars) passes the length check but fails the regex.
	 */
	private boolean  validateInput(){
		boolean result=true;
		phone=phoneEdit.getText().toString();
		if(TextUtils.isEmpty(phone)||phoneEdit.getText().length()<11){
			phoneEdit.setError("手机号长度不能少于11位");
			phoneEdit.requestFocus();
			result=false;
		}else if(!isValidPhone(phone)){
			phoneEdit.setError("请输入正确的手机号");
			phoneEdit.requestFocus();
			result=false;
		}
		if(!agreed){
			ToastUtils.showShort("点一下同意就可以了");
			result=false;
		}
		return result;
	}

	/**
	 * A successful lookup means the number is already registered, so the popup is shown. Any error
	 * is taken as not registered, and an SMS code is sent. The register button stays disabled
	 * until the SMS callback returns or the popup closes.
	 */
	private  void  requestSmsCode(){
		showLoadingWithMessage("请稍等");
		CloudApi3.isPhoneRegistered(phone, new ApiCallback<String>() {
			@Override
			public void onSuccess(String s) {
				dismissLoading();
				showPhonePopup();
			}

			@Override
			public void onError(AVException e) {
				// The loading dialog from requestSmsCode stays up across both calls. This callback
				// dismisses it and re-enables register whether the send worked or not.
				AVOSCloud.requestSMSCodeInBackground(phone, null,"短信验证", 10,
						new RequestMobileCodeCallback() {
							@Override
							public void done(AVException e) {
								if (e == null) {
									// 已发送短信
									RegistCodeActivity.start(RegisterPhoneActivity.this,phone);
								} else {
									// 发送失败
									showError(e);
								}
								dismissLoading();
								registerView.setClickable(true);
							}
						});
			}
		});
	}

	private void showPhonePopup(){
		if(!isFinishing()){
			// The popup and its views are built only on the first call. Later calls reuse them and
			// only rebind the click listener before showing.
			if(popupWindow==null){
				// 一个自定义的布局
				popupView= LayoutInflater.from(this).inflate(R.layout.dialog_input_phone,null);
				// Both sizes are MATCH_PARENT, so popupView covers the whole screen. That is why a
				// tap on its background reaches the click listener below.
				popupWindow=new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
				// 需要设置一下此参数，点击外边可消失
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				//设置点击窗口外边窗口消失
				popupWindow.setOutsideTouchable(true);
				// 设置此参数获得焦点，否则无法点击
				popupWindow.setFocusable(true);
				phoneLoginView= (ImageView) popupView.findViewById(R.id.iv_user_phone_login);
				resumeLoadView= (ImageView) popupView.findViewById(R.id.iv_resume_load);
				//设置窗口动画
				popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
				// Runs on every close, including outside taps and back, so the register button can
				// never stay disabled after the popup goes away.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						registerView.setClickable(true);
					}
				});
			}
			View.OnClickListener listener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()){
						// Passes the field's current text to the login screen. The popup is then
						// closed by the isShowing check below.
						case R.id.iv_user_phone_login:
							//该手机号已注册，请直接登陆
							LoginInputActivity.start(RegisterPhoneActivity.this,phoneEdit.getText().toString());
							overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
							break;
						// Dismissing here already fires the dismiss listener, so the isShowing
						// check below finds the popup closed and skips it.
						case R.id.iv_resume_load:
							//重新填写
							popupWindow.dismiss();
							registerView.setClickable(true);
							break;
						default:
							break;
					}
					// Any tap closes the popup, including a tap on its own background. Closing it
					// re-enables the register button.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			};
			phoneLoginView.setOnClickListener(listener);
			resumeLoadView.setOnClickListener(listener);
			popupView.setOnClickListener(listener);
			// Guards against calling showAtLocation on a popup that is already visible.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		}
	}

	public static boolean isValidPhone(String phone){
		// Accepts exactly 11 digits beginning with 13, 15, 17 or 18. For example, "13812345678"
		// passes and "14812345678" fails. The pattern is compiled anew on every call.
		Pattern p= Pattern.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m=p.matcher(phone);
		return m.matches();
	}

    public void initViews() {
		backView    = (ImageView) findViewById(R.id.iv_back);
		userPhoneView   = (ImageView) findViewById(R.id.iv_user_phone);
		registerView=(ImageView)findViewById(R.id.iv_register);
		phoneEdit=(EditText)findViewById(R.id.et_phone);
		agreementView=(TextView)findViewById(R.id.tv_useragreement);
		agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreeView=(ImageView)findViewById(R.id.agree);
		agreeView.setSelected(true);

		// Sizes scale with AppConfig's screen sides. With a short side of 1080, the back button's
		// second value is (int)129.6 = 129 and its third is (int)(129.6*1.156) = 149.
		DensityUtils.setLayoutSize(backView, (int) (AppConfig.getLongSide()*0.023),
				(int) (0.12*AppConfig.getShortSide()), (int) (0.12*AppConfig.getShortSide()*1.156));
		DensityUtils.setLayoutSize(userPhoneView, (int) (AppConfig.getLongSide()*0.033),(int) (0.5*AppConfig.getShortSide()),
				(int) (0.5*0.095*AppConfig.getShortSide()));
		backView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		agreeView.setOnClickListener(this);
		agreementView.setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//拉起软键盘
		inputMethodManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
		// Forces the soft keyboard up on entry so the user can type the number at once.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); //强制隐藏键盘
				finish();
				overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
				break;
			case R.id.tv_useragreement:
				UserAgreementActivity.start(this);
				inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); //强制隐藏键盘
				break;
			case R.id.agree:
				agreed=!agreed;
				agreeView.setSelected(agreed);
				break;
			case R.id.iv_register:
				//1，验证手机号格式
				if (validateInput()){
					// Disabled before the request to stop repeat taps. A failed validation never
					// reaches here, so the button stays clickable.
					registerView.setClickable(false);
					//发送短信
					requestSmsCode();
					inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); //强制隐藏键盘
				}
				break;
			default:
				break;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone);
		initViews();
		receiver= new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
		// Any broadcast with this action finishes the screen through ReceiveBroadCast.
		filter.addAction("loginbeforfinish");
		registerReceiver(receiver,filter);
    }

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Records the event through Analytics before closing.
			Analytics.trackError("接收到销毁广播phone","销毁接收到phone广播");
			//收到销毁广播，自己销毁了再说
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); //强制隐藏键盘
			finish();
			overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
		}
		// Returns false for every key, including back after the activity has already been
		// finished.
		return false;
	}

}
