/*
 * A dialog-styled activity that reuses the delete-confirmation layout to ask a yes/no question. It
 * shows an optional title passed in the "title" extra. OK opens the video call screen and closes
 * this one, while cancel just closes it.
 */
package im.yifei.seeu.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;

public class DialogActivity extends BaseActivity {

	private String title;
	private android.view.View okView;
	private android.view.View cancelView;

	private android.view.View.OnClickListener okListener = null;
	private android.view.View.OnClickListener cancelListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_delete);
		okView = findViewById(R.id.tv_ok);
		cancelView = findViewById(R.id.tv_cancel);
		title = getIntent().getStringExtra("title");
		// With no "title" extra, the layout's own title text stays.
		if (title != null) {
			TextView titleTV = (TextView) findViewById(R.id.tv_title);
			titleTV.setText(title);
		}
		okView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call screen is started before finish, so it replaces this dialog rather than
				// returning to it.
				Intent intent = new Intent(DialogActivity.this, VideoCallActivity.class);
				startActivity(intent);
				finish();
			}
		});
		cancelView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
