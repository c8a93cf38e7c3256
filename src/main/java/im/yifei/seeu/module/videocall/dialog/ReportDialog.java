/*
 * A report dialog whose cancel button dismisses it and whose report button runs the listener given
 * to setReportListener.
 */
package im.yifei.seeu.module.videocall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import im.yifei.seeu.R;

public class ReportDialog extends Dialog {

	public ReportDialog( Context context ){
		super(context, R.style.mydialog);
	}
	
	
	View.OnClickListener reportListener = null ;
	public ReportDialog setReportListener(View.OnClickListener reportListener) {
		this.reportListener = reportListener;
		return this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report);
		View cancelBtn = findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		View reportBtn = findViewById(R.id.report);
		// The listener is read once, in onCreate, so setReportListener must be called before the
		// dialog is first shown; the report button does not dismiss the dialog itself.
		reportBtn.setOnClickListener(reportListener);

	}

}
