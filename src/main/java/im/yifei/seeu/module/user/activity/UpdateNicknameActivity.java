/*
 * Edits the nickname. It reads the old value from the "userNickname" extra and shows it with a
 * live "n/14" counter, cuts input beyond 14 characters, and swallows Enter key events. Save
 * rejects a blank or whitespace-only name. Otherwise it writes the untrimmed text to the current
 * User's "nickname" field. On success it posts UserPosition and StringHolder("nickname") events,
 * sets RESULT_OK and closes.
 */
package im.yifei.seeu.module.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class UpdateNicknameActivity extends BaseActivity implements
		View.OnClickListener { // 实现OnClickListener接口

	private View backButton;
	private View saveButton;
	private EditText nicknameEdit;
	private InputMethodManager inputMethodManager;
	TextView counterText;

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
	 * caller receives request code 12 and a slide-in animation.
	 */
	public static void start(Context context, String oldNick) {
		Intent intent = new Intent(context,
				UpdateNicknameActivity.class);
		intent.putExtra("userNickname", oldNick);
		((Activity) context).startActivityForResult(intent, 12);
		((Activity) context).overridePendingTransition(
				R.anim.normal_in_from_right, R.anim.normal_out_to_left);
	}

	private void initViews() {
		backButton = findViewById(R.id.iv_back);// ID要加R.id;
		saveButton = findViewById(R.id.iv_save);
		nicknameEdit = (EditText) findViewById(R.id.et_update_nickname);
		counterText = (TextView) findViewById(R.id.renren_sdk_status_ch_counter);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// 弹出系统键盘
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(nicknameEdit,
				InputMethodManager.SHOW_FORCED); // 强制显示键盘
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY); // 始终显示键盘

	}

	public void saveNickname(final View view, final Context context, String str) {
		showLoading();

		final User user =  User.getCurrentUser();
		user.put("nickname", str);

		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					ToastUtils.showShort(context, "修改成功");
					EventBus.getDefault().post(new UserPosition(user,1));
					// Every StringHolder subscriber receives this, including
					// NewFriendsMsgActivity, which reloads its list.
					EventBus.getDefault().post(new StringHolder("nickname"));
					setResult(Activity.RESULT_OK);
					finish();
					// 动画
					overridePendingTransition(R.anim.normal_in_from_left,
							R.anim.normal_out_to_right);
				} else {
					showError(e);
				}
				// 隐藏键盘
				inputMethodManager.hideSoftInputFromWindow(
						nicknameEdit.getWindowToken(), 0);
				// Runs on both success and failure, after any finish(), so the keyboard is hidden
				// and the button restored either way.
				view.setClickable(true);
				dismissLoading();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event carrying the Enter key code, down or up, is consumed before it reaches
		// any view. Enter therefore never adds a line break through a key event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			return true;
		else
			return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.normal_in_from_left,
					R.anim.normal_out_to_right);
			// 隐藏键盘
			inputMethodManager.hideSoftInputFromWindow(
					nicknameEdit.getWindowToken(), 0); // 强制隐藏键盘
			break;
		case R.id.iv_save:
			// Only the check trims. The saved text keeps its spaces, so "  ab " is saved with
			// them, while "   " is rejected.
			if (nicknameEdit.getText().toString().trim() == null
					|| nicknameEdit.getText().toString().trim().equals("")) {
				// The error is shown on the field and break skips saveNickname.
				nicknameEdit.setError("昵称不能为空");
				break;
			}

			saveNickname(saveButton, this, nicknameEdit.getText().toString());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);
		initViews();

		String nickname;
		Intent intent = getIntent();
		if (intent.getStringExtra("userNickname") == null
				|| intent.getStringExtra("userNickname").equals("null")) {
			nickname = "";
		} else {
			nickname = intent.getStringExtra("userNickname");
		}

		nicknameEdit.setText(nickname);
		Editable editable = nicknameEdit.getText();
		int len = editable.length();
		Selection.setSelection(editable, len);

		String text = nicknameEdit.getText().toString();
		int num = text.length();
		// Counter for the initial text. For example, a 3-character nickname shows "3/14".
		counterText.setText(num + "/14");
		nicknameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = nicknameEdit.getText().toString();
				int num = text.length();
				counterText.setText(num + "/14");
				// Typing a 15th character briefly shows "15/14". The text is then cut to its first
				// 14 characters. setText calls this watcher again, which sets "14/14" and cuts
				// nothing more.
				if (text.length() > 14) {
					text = text.substring(0, 14);
					nicknameEdit.setText(text);
					nicknameEdit.setError("字数已满");
					// setText resets the cursor, so it is moved back to the end at 14.
					nicknameEdit.setSelection(14);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard using the window token of whichever view holds focus, before the
		// superclass teardown.
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onDestroy();
	}
}
