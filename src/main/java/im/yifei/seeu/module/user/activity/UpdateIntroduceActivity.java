/*
 * Takes the old introduction from the "userIntroduce" extra and shows it in an edit box with the
 * cursor at the end and the soft keyboard raised. On save it writes the text to the current AVUser
 * in the background. Success shows a toast and closes the screen; failure shows the error and
 * leaves the screen open. It is started with plain startActivity, so it sets no result and posts
 * no events.
 */
package im.yifei.seeu.module.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import util.ToastUtils;

/**
 * Edits the current user's "introduction" field.
 */
public class UpdateIntroduceActivity extends BaseActivity implements View.OnClickListener {//实现OnClickListener接口

    private ImageView backButton;
    private ImageView saveButton;
    private EditText introduceEdit;
    private InputMethodManager inputMethodManager;

    /**
     * Uses startActivity directly, so any Context works here and nothing is returned to the
     * caller.
     */
    public static void launch(Context context, String oldIntroduce) {
        Intent intent = new Intent(context, UpdateIntroduceActivity.class);
        intent.putExtra("userIntroduce", oldIntroduce);
        context.startActivity(intent);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);//ID要加R.id;
        saveButton = (ImageView) findViewById(R.id.iv_save);
        introduceEdit = (EditText) findViewById(R.id.et_update_introduce);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        //弹出系统键盘
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(introduceEdit, InputMethodManager.SHOW_FORCED); //强制显示键盘
        // toggleSoftInput flips the keyboard's current state, so keeping it open relies on the
        // keyboard being hidden when this screen starts.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); //始终显示键盘

    }

    public void saveIntroduce(final View view, final Context context, String str) {
        showLoading();

        AVUser user = AVUser.getCurrentUser();
        // No length or emptiness check is made, so an empty string is saved as it is.
        user.put("introduction", str);

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // 成功
                    ToastUtils.showShort(context, "修改成功");
                    finish();
                    //动画
                    overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                } else {
                    showError(e);
                }

                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(introduceEdit.getWindowToken(), 0); //强制隐藏键盘
                // The keyboard is hidden and the button made clickable again whatever the outcome.
                // On success this still runs after finish(), which only schedules the close.
                view.setClickable(true);
                dismissLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                // finish() only schedules the close, so the animation override and keyboard hide
                // below still run.
                finish();
                overridePendingTransition(R.anim.normal_in_from_left,
                        R.anim.normal_out_to_right);
                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(introduceEdit.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.iv_save:
                saveIntroduce(saveButton, this, introduceEdit.getText().toString());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_introduce);
        initViews();
        String introduce;
        Intent intent = getIntent();
        // A missing extra and the literal text "null" both produce an empty box.
        if (intent.getStringExtra("userIntroduce") == null || intent.getStringExtra("userIntroduce").equals("null")) {
            introduce = "";
        } else {
            introduce = intent.getStringExtra("userIntroduce");
        }
        introduceEdit.setText(introduce);
        Editable editable = introduceEdit.getText();
        int len = editable.length();
        // Places the cursor after the last character, so typing continues from the end of the old
        // text.
        Selection.setSelection(editable, len);
    }
}
