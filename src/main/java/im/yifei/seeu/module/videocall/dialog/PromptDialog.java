/*
 * A prompt dialog with an optional title, a message and one OK button. The constructor stores the
 * texts and the cancel flag, and onCreate binds them to the layout. Pressing OK runs the optional
 * listener and then dismisses the dialog. The same flag decides both touch-outside cancelling and
 * whether Back closes the dialog.
 */
package im.yifei.seeu.module.videocall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;

public class PromptDialog extends Dialog {
		View.OnClickListener clickListener;
		boolean canceledOnTouchOutside = true;
		String title;
		String content;
	 
		/**
		 * The listener is read only when OK is clicked, so it can be set before or after the
		 * dialog is shown; the method returns this so calls can be chained.
		 */
		public PromptDialog setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}
	public PromptDialog(Context context,String title,String content,boolean canceledOnTouchOutside) {
		super(context, R.style.mydialog);
		this.title = title;
		this.content = content;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt);
		TextView titleView =(TextView) findViewById(R.id.title);
		TextView contentView =(TextView) findViewById(R.id.content);
		titleView.setText(title);
		contentView.setText(content);
		// An empty or null title hides the title view, so only the message is shown.
		if(TextUtils.isEmpty(title)){
			titleView.setVisibility(View.GONE);
		}
		View cry = findViewById(R.id.cry);
		cry.setVisibility(View.VISIBLE);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.onClick(v);
				dismiss();
			}
		});
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here in every case, so when canceledOnTouchOutside is false the press
		// does nothing and the dialog can only be closed with OK.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(canceledOnTouchOutside)
				dismiss();
		    ret = true;
		} else {
		    ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
