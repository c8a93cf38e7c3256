/*
 * A confirmation dialog with a title, an OK button and an optional cancel button, sized to the
 * full screen. Listeners are set through chained setters and only wired in onCreate, so they must
 * be set before the dialog is first shown. Cancel falls back to dismissing the dialog. OK has no
 * default action unless dismissOnOk or setOkListener supplies one.
 */
package im.yifei.seeu.module.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import im.yifei.seeu.R;

public class DeleteDialog extends Dialog {
	private String title;
	private View okButton;
	private View cancelButton;
	private View.OnClickListener okClickListener = null; 
	private View.OnClickListener cancelClickListener = null; 
	/**
	 * The cancel button shows by default; the three-argument constructor can hide it.
	 */
	boolean showCancel = true;
	Context context;
	public DeleteDialog(Context context, String title) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = title;
	}
	
	public DeleteDialog(Context context, String title, boolean showCancel) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = title;
		this.showCancel = showCancel;
	}
	
	/**
	 * This replaces any OK listener already set, and a later setOkListener call replaces it in
	 * turn.
	 */
	public DeleteDialog dismissOnOk(){
		this.okClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}; 
		
		return this;
	}
	
	public DeleteDialog setOkListener(View.OnClickListener listener) {
		this.okClickListener = listener;
		
		return this;
	}
	
	public DeleteDialog setCancelListener(View.OnClickListener listener) {
		this.cancelClickListener = listener;
		
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_delete);
		
		okButton = findViewById(R.id.tv_ok);
		cancelButton = findViewById(R.id.tv_cancel);
		
		if(title != null) {
			TextView titleTV = (TextView) findViewById(R.id.tv_title);
			titleTV.setText(title);
		}
		
		// The dismiss fallback is installed only when no cancel listener was supplied.
		if (this.cancelClickListener == null) this.cancelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}; 
		// If no OK listener was set, a null listener is passed and tapping OK does nothing.
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		if(showCancel)
		{
			cancelButton.setVisibility(View.VISIBLE);
		}
		else
		{
			cancelButton.setVisibility(View.GONE);
		}
		// The window is stretched to the screen's pixel width and height, so the dialog covers the
		// whole display.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		this.getWindow().setAttributes(lp);
	}
}
