/*
 * Shows one incoming friend invite and lets the user accept it, refuse it, dismiss the screen, or
 * open the sender's profile. onCreate first takes the invite from a parcelable "invite" extra, or
 * else loads it from local storage by "inviteId". Without either, it finishes before wiring any
 * buttons. Accept and refuse call UserApi with the invite's oppositeId. On success they mark the
 * invite handled, store a status text, save it, and return its id with RESULT_OK, so the caller
 * can update that entry.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.UserApi;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.module.user.model.InviteMessage;
import util.ToastUtils;
import im.yifei.seeu.widget.CircleImageView;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

	TextView nicknameView;
	TextView addressView;
	TextView idView;
	ImageView agreeButton;
	ImageView refuseButton;
	CircleImageView avatarView;
	ImageView giftImage;
	TextView giftDesc;
	View cancelButton;
	User user;
	String contactId;
	String oppositeId;
	String message;

	InviteMessage inviteMessage;

	boolean hasGift = false;

	/**
	 * hasGift starts false, so the no-gift string is shown unless the flag is set before onCreate
	 * reaches this call.
	 */
	public void showGiftInfo() {
		if (hasGift) {
			giftImage.setVisibility(View.VISIBLE);
			giftDesc.setText("10086朵");
		} else {
			giftDesc.setText(getString(R.string.add_friend_no_gift));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_agree:

			UserApi.addFriend(oppositeId, new ApiCallback<String>() {

				@Override
				public void onError(AVException e) {
					// Error code 811 is treated as "already friends" and closes the screen without
					// setting a result. Any other error keeps the screen open so the user can try
					// again.
					if (e.getCode() == 811) {
						ToastUtils.showShort(AddFriendActivity.this, "对方已经是您的好友");

						AddFriendActivity.this.finish();
					} else {
						ToastUtils.showShort(AddFriendActivity.this, "抱歉，服务器正在火星度假，攻城狮紧急呼叫中");
					}
					Analytics.trackError("同意添加好友", "添加好友" + e.getMessage());
				}

				@Override
				public void onSuccess(String result) {
					ToastUtils.showShort(AddFriendActivity.this, "好友添加成功");
					Analytics.trackError("同意添加好友", result + "");
					// The invite is marked handled and saved locally before returning, so the
					// handled state persists beyond this screen.
					inviteMessage.isHandler = true;
					inviteMessage.status = "已同意";
					inviteMessage.save();

					Intent it = new Intent();
					it.putExtra("id", inviteMessage.getId());
					setResult(Activity.RESULT_OK, it);
					AddFriendActivity.this.finish();
				}
			});
			break;
		case R.id.iv_refuse:
			// A failed refusal only shows a toast and leaves the screen open. The invite stays
			// unhandled.
			UserApi.refuseFriends(oppositeId, new ApiCallback<String>() {
				@Override
				public void onError(AVException e) {
					Analytics.trackError("拒绝添加好友", e.getMessage());
					ToastUtils.showShort(AddFriendActivity.this, "拒绝添加好友" + e.getMessage());
				}

				@Override
				public void onSuccess(String result) {
					Analytics.trackError("拒绝添加好友", result + "");
					inviteMessage.isHandler = true;
					inviteMessage.status = "已拒绝";
					inviteMessage.save();

					Intent it = new Intent();
					it.putExtra("id", inviteMessage.getId());
					setResult(Activity.RESULT_OK, it);
					AddFriendActivity.this.finish();
				}
			});
			break;
		case R.id.iv_cancel:
			finish();
			break;
		case R.id.avatar:
			// Nothing here loads user, so the profile opens by the invite's oppositeId.
			if (user != null) {
				MyUserInfoActivity.startUserInfo(this, user.getObjectId(), user.getNickname(), user.getUsername(), user.getAvatarUrl(), user.getGender(), user.getAgeText());
			} else {
				MyUserInfoActivity.startUserInfo(this, oppositeId);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_friend);

		Intent intent = getIntent();
		// This intent value is provisional: once an invite is found, it is overwritten with the
		// invite's own oppositeId.
		oppositeId = intent.getStringExtra("opposite_id");
		contactId = intent.getStringExtra("contact_id");
		message = intent.getStringExtra("msg");

		agreeButton = (ImageView) findViewById(R.id.iv_agree);
		refuseButton = (ImageView) findViewById(R.id.iv_refuse);
		avatarView = (CircleImageView) findViewById(R.id.avatar);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		addressView = (TextView) findViewById(R.id.tv_adress);
		idView = (TextView) findViewById(R.id.idTV);
		// The ID text is a placeholder until the invite loads, after which it shows the invite's
		// uid instead.
		idView.setText("ID:" + oppositeId);
		giftImage = (ImageView) findViewById(R.id.gift_image);
		giftDesc = (TextView) findViewById(R.id.gift_desc);
		cancelButton = findViewById(R.id.iv_cancel);

		if (getIntent().hasExtra("invite")) {
			inviteMessage = getIntent().getParcelableExtra("invite");
		} else if (getIntent().hasExtra("inviteId")) {
			inviteMessage = (InviteMessage) InviteMessage.findById(InviteMessage.class, getIntent().getIntExtra("inviteId", 1));
			// finish only schedules the close and onCreate keeps running, so the null check below
			// is needed.
			if (inviteMessage == null) {
				finish();
			}
		} else {
			finish();
		}
		// Nothing to show without an invite; the activity is already finishing
		if (inviteMessage == null) {
			return;
		}

		// All later server calls use the invite's oppositeId, not the one read from the intent.
		oppositeId = inviteMessage.oppositeId;
		idView.setText("ID:" + inviteMessage.uid);
		nicknameView.setText(inviteMessage.name);
		addressView.setText(inviteMessage.address);
		ImageLoaderHelper.displayAskHeadImage(this, avatarView, 500, inviteMessage.avatar);

		// Listeners are attached only after an invite exists, so the click handlers never see a
		// null inviteMessage.
		agreeButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);

		showGiftInfo();
	}
}
