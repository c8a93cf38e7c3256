/*
 * Shows the rejection screen: a logo, a rain image, a refusal message, an exit button and a
 * find-someone button. Each view is sized from the screen sides held by AppConfig. onCreate sets
 * the layout, then initViews looks up and sizes the views and sends the two buttons' taps to
 * onClick. Exit opens PrepareMainActivity, and find-someone passes the current user's id to
 * findSomeone. Back finishes with a slide-out animation.
 */
package im.yifei.seeu.module.launch.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import util.AppConfig;

public class RejectedActivity extends BaseActivity implements View.OnClickListener {
	ImageView logoView;
	ImageView exitView;
	ImageView rainView;
	ImageView refuseView;
	ImageView findView;

	public void initViews(){
		logoView=(ImageView)findViewById(R.id.iv_logo_letter);
		exitView=(ImageView)findViewById(R.id.iv_exsit_rejected);
		rainView=(ImageView)findViewById(R.id.iv_rain);
		refuseView=(ImageView)findViewById(R.id.iv_refuse_content);
		findView=(ImageView)findViewById(R.id.iv_find_someone);

		// The first value comes from the long side and the other two from the short side, with the
		// third divided by a fixed ratio. With a short side of 1080, the logo gets (int)712.8 =
		// 712 and (int)(712.8/3.8) = 187. The exit button uses 0.05 of the long side for all three
		// values, for example 96 on a 1920 side.
		DensityUtils.setLayoutSize(logoView, (int) (0.05*AppConfig.getLongSide()),
				(int) (0.66*AppConfig.getShortSide()), (int) (0.66*AppConfig.getShortSide()/3.8));
		DensityUtils.setLayoutSize(exitView, (int) (0.05*AppConfig.getLongSide()),
				(int) (0.05*AppConfig.getLongSide()), (int) (0.05*AppConfig.getLongSide()));
		DensityUtils.setLayoutSize(rainView, (int) (0.06*AppConfig.getLongSide()),
				(int) (0.72*AppConfig.getShortSide()),(int) (0.72*AppConfig.getShortSide()));
		DensityUtils.setLayoutSize(refuseView, (int) (0.10*AppConfig.getLongSide()),
				(int) (0.48*AppConfig.getShortSide()), (int) (0.48*AppConfig.getShortSide()/4.264));
		DensityUtils.setLayoutSize(findView, (int) (0.04*AppConfig.getLongSide()),
				(int) (0.72*AppConfig.getShortSide()), (int) (0.72*AppConfig.getShortSide()/4.78));

		exitView.setOnClickListener(this);
		findView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_exsit_rejected:
				PrepareMainActivity.start(RejectedActivity.this);
				break;
			case R.id.iv_find_someone:
				// Appending "" turns the id into its string form, whatever type getUserId returns.
				findSomeone(User.getCurrentUser().getUserId() + "");
				break;
		}
	}

	private void findSomeone(String userId) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rejected);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
		}
		// Returns false for every key, even after back has finished the activity.
		return false;
	}
}
