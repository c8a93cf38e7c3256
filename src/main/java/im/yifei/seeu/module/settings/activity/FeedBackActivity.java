/*
 * Collects a feedback message and optional contact text, and submits them with the device model
 * through CloudApi3.submitFeedback. onCreate binds the views, opens the keyboard and attaches a
 * watcher that shows a live count against a 300-character limit and cuts longer text back to 300.
 * Submitting needs non-blank content. It disables the button and shows a loading dialog until a
 * callback runs. Success closes the screen, while failure re-enables the button and reports the
 * error.
 */
package im.yifei.seeu.module.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.dialog.LoadingDialogManager;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView submitButton;
    TextView wordCountText;
    EditText contentEdit;
    EditText contactEdit;
    private InputMethodManager inputMethodManager;

    /**
     * The context must be an Activity because it is cast to apply the slide animation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right,
                R.anim.normal_out_to_left);
    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.mImagBack);
        this.submitButton = (TextView) findViewById(R.id.submitTV);
        this.wordCountText = (TextView) findViewById(R.id.numTV);
        this.contentEdit = (EditText) findViewById(R.id.contentET);
        this.contactEdit = (EditText) findViewById(R.id.contactET);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Returns Build.MODEL, the device's model name, which is sent with each feedback entry.
     */
    public String getDeviceModel() {
        Build build = new Build();
        return build.MODEL;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitTV:
                // Trimming makes whitespace-only content count as empty, but the untrimmed text is
                // what gets sent.
                if (contentEdit.getText().toString().trim().length() > 0) {
                    // Stays unclickable until a callback runs, so repeated taps cannot submit the
                    // same feedback twice.
                    submitButton.setClickable(false);
                    LoadingDialogManager.getInstance().show2(FeedBackActivity.this, "正在提交");
                    CloudApi3.submitFeedback(getDeviceModel(), contentEdit.getText().toString(), contactEdit.getText().toString(), new ApiCallback<String>() {
                        @Override
                        public void onError(AVException e) {
                            // On failure the error is shown, the keyboard is hidden and the button
                            // is re-enabled, so the user can retry with the typed text still in
                            // place.
                            showError(e);
                            inputMethodManager.hideSoftInputFromWindow(
                                    contactEdit.getWindowToken(), 0);
                            submitButton.setClickable(true);
                            LoadingDialogManager.getInstance().dismiss2();
                            ToastUtils.showError(e);
                            LogUtils.a("意见反馈提交数据",
                                    e.getCode() + e.getMessage());
                        }

                        @Override
                        public void onSuccess(String result) {
                            submitButton.setClickable(true);
                            ToastUtils.showShort(FeedBackActivity.this, "提交成功");
                            inputMethodManager.hideSoftInputFromWindow(
                                    contactEdit.getWindowToken(), 0);
                            LoadingDialogManager.getInstance().dismiss2();
                            finish();
                        }
                    });
                } else {
                    ToastUtils.showShort(this, "反馈内容不能为空");
                }
                break;
            case R.id.mImagBack:
                // Asks both fields' windows to hide the keyboard, whichever field had focus.
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(contactEdit.getWindowToken(), 0);
                finish();
                break;
        }
    }

    /**
     * Written by the watcher with the text each time it reaches exactly 300 characters.
     */
    String lastContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        Editable etext = contentEdit.getText();
        // Places the cursor at the end of any initial text.
        Selection.setSelection(etext, etext.length());
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = contentEdit.getText().toString();
                // The counter is in characters, for example "42/300".
                wordCountText.setText(content.length() + "/300");
                if (content.length() == 300) {
                    lastContent = contentEdit.getText().toString();
                    contentEdit.setError("字数已满");
                    contentEdit.requestFocus();
                } else if (content.length() > 300) {
                    contentEdit.setError("字数已满");
                    contentEdit.requestFocus();
                    contentEdit.setText(content.substring(0, 300));
                }
            }

            // 编辑框的内容发生改变之前的回调方法
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // 编辑框的内容发生改变之后的回调方法
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
