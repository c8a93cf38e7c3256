/*
 * Final registration screen. It shows the verified phone, takes a password, and lets the user tap
 * a man or woman image that both sets the sex and starts submission. On creation it starts a
 * location client, whose first non-null fix fills latitude, longitude and location. Until that fix
 * arrives, those stay at 0, 0 and null and are sent that way. A gender tap hides the keyboard,
 * runs checkInput, and shows a full-screen confirmation popup. Its OK button calls
 * CloudApi3.register, then CloudApi3.login with the same credentials, then opens
 * AddUserInforActivity, broadcasts "loginbeforfinish" so RegistCodeActivity closes, and finishes.
 * Every failure re-enables the gender images and shows the error.
 */
package im.yifei.seeu.module.launch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.dialog.LoadingDialogManager;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.NetworkUtils;
import util.AppConfig;
import util.ToastUtils;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView registerSuccessImage;
    private TextView accountText;
    private EditText passwordEdit;
    private ImageView manImage;
    private ImageView womanImage;
    private String phone;
    private String password;
    private InputMethodManager inputMethodManager;
    private PopupWindow popupWindow;
    private View dialogView;
    /**
     * Set to null by the listener after the first fix, so later fixes are ignored.
     */
    LocationClient locationClient;
    TextView okText;
    TextView cancelText;
    TextView askText;
    TextView manText;
    TextView womanText;
    /**
     * The last fix from the location client, sent to register alongside the raw coordinates.
     */
    BDLocation location;
    /**
     * 1 for the man image and 2 for the woman image, as set in onClick before each submission.
     */
    private int sex = 1;
    double latitude = 0;
    double longitude = 0;

    /**
     * CLEAR_TOP reuses an existing instance in the task and removes the screens above it.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * Reads the password into the field that the OK handler later sends, so it must run before
     * showDialog. Checks run in order: empty phone shows a toast, empty password and then a
     * password under six characters set an error on the edit box. For example "12345" fails the
     * length check and "123456" passes. Only when all three pass does it return true.
     */
    private boolean checkInput() {
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(getApplicationContext(), "账号不能为空");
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

    private void showDialog() {
        // Skips the popup while the activity is finishing, since attaching a window to a closing
        // activity can throw.
        if (!isFinishing()) {
            popupWindow = null;
            if (popupWindow == null) {
                dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_register, null);
                popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A background drawable is set so touches outside and the back key can dismiss the
                // popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                okText = (TextView) dialogView.findViewById(R.id.okTV);
                cancelText = (TextView) dialogView.findViewById(R.id.cancelTV);
                askText = (TextView) dialogView.findViewById(R.id.askTV);
                manText = (TextView) dialogView.findViewById(R.id.manTV);
                womanText = (TextView) dialogView.findViewById(R.id.womanTV);
                // Only the label for the chosen sex is shown in the confirmation.
                if (sex == 1) {
                    manText.setVisibility(View.VISIBLE);
                    womanText.setVisibility(View.GONE);
                } else {
                    manText.setVisibility(View.GONE);
                    womanText.setVisibility(View.VISIBLE);
                }
                askText.setText("?");
            }
            // One listener serves OK, cancel and the popup's backdrop. A backdrop tap matches no
            // case and is closed by the isShowing check below.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.okTV:
                            LoadingDialogManager.getInstance().show2(RegisterActivity.this, "");
                            // The gender images are disabled while the request is in flight so a
                            // second tap cannot submit again. Every callback path turns them back
                            // on.
                            manImage.setClickable(false);
                            womanImage.setClickable(false);
                            CloudApi3.register(phone, password,latitude,longitude, sex, location, new ApiCallback<Object>() {
                                @Override
                                public void onError(final AVException avException) {
                                    LoadingDialogManager.getInstance().dismiss2();
                                    manImage.setClickable(true);
                                    womanImage.setClickable(true);
                                    showError(avException);
                                }

                                @Override
                                public void onSuccess(Object aVoid) {
                                    // Registering does not sign the user in, so a login with the
                                    // same phone and password follows before the next screen.
                                    CloudApi3.login(phone, password, new ApiCallback<User>() {
                                        @Override
                                        public void onSuccess(User user) {
                                            manImage.setClickable(true);
                                            womanImage.setClickable(true);
                                            LoadingDialogManager.getInstance().dismiss2();
                                            AddUserInforActivity.start(RegisterActivity.this);
                                            // Closes RegistCodeActivity through its receiver, so
                                            // back from AddUserInforActivity does not return to
                                            // the code step.
                                            Intent intent=new Intent();
                                            intent.setAction("loginbeforfinish");
                                            sendBroadcast(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onError(AVException e) {
                                            LoadingDialogManager.getInstance().dismiss2();
                                            manImage.setClickable(true);
                                            womanImage.setClickable(true);
                                            showError(e);
                                        }
                                    });
                                }
                            });
                            break;
                        case R.id.cancelTV:
                            popupWindow.dismiss();
                            break;
                    }
                    // Dismisses after any click, including OK, while the request keeps running.
                    // Cancel has already dismissed, so the check avoids a second dismiss.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            };
            okText.setOnClickListener(l);
            cancelText.setOnClickListener(l);
            dialogView.setOnClickListener(l);
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * 设置编辑框的密码是否可见
     */
    public void setPasswordVisible(EditText editText, boolean isVisible) {
        // setInputType resets the cursor, so its position is saved and restored. A cursor after
        // the third character stays after the third character.
        int index = Selection.getSelectionStart(editText.getText());
        editText.setInputType(isVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        Selection.setSelection(editText.getText(), index);
    }

    public void initViews() {
        registerSuccessImage = (ImageView) findViewById(R.id.iv_register_success);
        accountText = (TextView) findViewById(R.id.tv_register_account);
        passwordEdit = (EditText) findViewById(R.id.et_register_password);
        manImage = (ImageView) findViewById(R.id.iv_sex_man);
        womanImage = (ImageView) findViewById(R.id.iv_sex_women);
        // Each view is sized from fractions of the screen's long and short sides, the last value
        // scaled from the second. On a 1080 px short side the success image gets 0.28 × 1080 = 302
        // and 1080 × 0.28 × 0.195 = 58.968, cast down to 58.
        DensityUtils.adaptSize(registerSuccessImage, (int) (AppConfig.getLongSide() * 0.075), (int) (AppConfig.getShortSide() * 0.28), (int) (AppConfig.getShortSide() * 0.28 * 0.195));
        DensityUtils.adaptSize(accountText, (int) (AppConfig.getLongSide() * 0.054), (int) (AppConfig.getShortSide() * 0.76), (int) (AppConfig.getShortSide() * 0.76 / 6));

        DensityUtils.adaptSize(findViewById(R.id.eye_password), (int) (AppConfig.getLongSide() * 0.038), (int) (AppConfig.getShortSide() * 0.76), (int) (AppConfig.getShortSide() * 0.76 / 6));
        DensityUtils.adaptSize(manImage, (int) (AppConfig.getLongSide() * 0.03), (int) (AppConfig.getShortSide() * 0.37), (int) (AppConfig.getShortSide() * 0.37 / 3.48));
        DensityUtils.adaptSize(womanImage, (int) (AppConfig.getLongSide() * 0.03), (int) (AppConfig.getShortSide() * 0.37), (int) (AppConfig.getShortSide() * 0.37 / 3.48));
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        // Focuses the password box so the keyboard shown next types into it.
        passwordEdit.requestFocus();
        inputMethodManager = (InputMethodManager) RegisterActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(passwordEdit, 2);
        inputMethodManager.toggleSoftInput(2, 1);
        // phone is read here, so checkInput and the register call depend on initViews having run.
        phone = getIntent().getStringExtra("phone");
        accountText.setText(phone);


        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType(""); // 设置坐标类型
        option.setAddrType("all");
        option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
        locationClient.setLocOption(option);
        // Registered before start so the first fix is not missed.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Only a non-null fix is stored. The client is then stopped and cleared, so the
                // values from the first fix are the ones sent to register.
                if (bdLocation != null) {
                    latitude = bdLocation.getLatitude();
                    LogUtils.i("" , "" + bdLocation.getLatitude());
                    longitude = bdLocation.getLongitude();
                    LogUtils.i("" , "" + bdLocation.getLongitude());
                    bdLocation.getAddrStr();
                    LogUtils.i("" , "" + bdLocation.getAddrStr());
                    location = bdLocation;
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                        locationClient = null;
                    }
                }
            }

            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }
        });
        // Stores the current network type in shared config for use elsewhere.
        AppConfig.networkKey = NetworkUtils.getNetworkType(this);
        locationClient.start();

        manImage.setOnClickListener(this);
        womanImage.setOnClickListener(this);
        // Pressing the eye shows the password and releasing hides it again. Returning true on
        // ACTION_DOWN is needed for the view to receive the matching ACTION_UP.
        findViewById(R.id.eye).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPasswordVisible(passwordEdit, true);
                    ((ImageView) v).setImageResource(R.drawable.password_press_eye);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setPasswordVisible(passwordEdit, false);
                    ((ImageView) v).setImageResource(R.drawable.password_eye);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both gender images set sex and then run the same validation, so picking a gender is also
        // the submit action.
        switch (v.getId()) {
            case R.id.iv_sex_man:
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                sex = 1;
                if (checkInput()) {
                    showDialog();
                }
                break;
            case R.id.iv_sex_women:
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                sex = 2;
                if (checkInput()) {
                    showDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
