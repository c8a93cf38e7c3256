/*
 * Edits the signature with the same flow as the nickname screen. It reads the old value from the
 * "userSignature" extra and shows a live "n/30" counter. There is no emptiness check and no Enter
 * blocking, so an empty signature can be saved. The value goes through User.setSignature. On
 * success it posts UserPosition and StringHolder("nickname"), sets RESULT_OK and closes with a
 * slide-out animation. Failure shows the error and leaves the screen open.
 */
package im.yifei.seeu.module.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.photo.UserPosition;
import util.ToastUtils;

/**
 * Edits the signature, stored in the user's "signature" field, kept to 30 characters.
 */
public class UpdateSignatureActivity extends BaseActivity implements View.OnClickListener {//实现OnClickListener接口

    private ImageView backButton;
    private ImageView saveButton;
    private InputMethodManager inputMethodManager;
    private EditText signatureEdit;
    private TextView counterText;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
     * caller receives request code 12 and a slide-in animation.
     */
    public static void start(Context context, String oldSign) {
        Intent intent = new Intent(context, UpdateSignatureActivity.class);
        intent.putExtra("userSignature", oldSign);
        ((Activity) context).startActivityForResult(intent, 12);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);//ID要加R.id;
        saveButton = (ImageView) findViewById(R.id.iv_save);
        signatureEdit = (EditText) findViewById(R.id.et_update_signature);
        counterText = (TextView) findViewById(R.id.renren_sdk_status_ch_counter);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        //弹出系统键盘
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(signatureEdit, InputMethodManager.SHOW_FORCED); //强制显示键盘
        // toggleSoftInput flips the keyboard's current state, so keeping it open relies on the
        // keyboard being hidden when the screen starts.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); //始终显示键盘

    }

    public void saveSignature(final View view, final Context context, String str) {
        showLoading();

        final User user = User.getCurrentUser();
        // Set through the User setter rather than put, unlike the nickname and introduction
        // screens.
        user.setSignature(str);

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // 成功
                    EventBus.getDefault().post(new UserPosition(user,1));
                    // The holder carries "nickname" here as well, the same text the nickname
                    // screen posts. Subscribers therefore see identical events from both screens,
                    // and the new-friends list reloads on either.
                    EventBus.getDefault().post(new StringHolder("nickname"));
                    ToastUtils.showShort(context, "修改成功");

                    setResult(Activity.RESULT_OK);
                    finish();
                    //动画
                    overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                } else {
                    showError(e);
                }

                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(signatureEdit.getWindowToken(), 0); //强制隐藏键盘
                // Runs on both success and failure, after any finish(), so the keyboard is hidden
                // and the button restored either way.
                view.setClickable(true);
                dismissLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.normal_in_from_left,
                        R.anim.normal_out_to_right);
                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(signatureEdit.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.iv_save:

                // The text is saved untrimmed and without an emptiness check, so an empty
                // signature is allowed.
                saveSignature(saveButton, this,
                        signatureEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_signature);
        initViews();
        String signature = "";
        Intent intent = getIntent();
        // A missing extra and the literal text "null" both produce an empty box.
        if (intent.getStringExtra("userSignature") == null || intent.getStringExtra("userSignature").equals("null")) {
            signature = "";
        } else {
            signature = intent.getStringExtra("userSignature");
        }
        signatureEdit.setText(signature);
        Editable editable = signatureEdit.getText();
        int len = editable.length();
        Selection.setSelection(editable, len);
        // Counter for the initial text. For example, a 12-character signature shows "12/30".
        counterText.setText(len + "/30");

        // The counter is written above for the initial text, then here on each change after setup.
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = signatureEdit.getText().toString();
                int num = text.length();
                counterText.setText(num + "/30");
                // Typing a 31st character briefly shows "31/30". The text is then cut to its first
                // 30 characters. setText calls this watcher again, which sets "30/30" and cuts
                // nothing more.
                if (text.length() > 30) {
                    text = text.substring(0, 30);
                    signatureEdit.setText(text);
                    signatureEdit.setError("字数已满");
                    // setText resets the cursor, so it is moved back to the end at 30.
                    signatureEdit.setSelection(30);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


}
