/*
 * Shows a two-option dialog whose action reads delete when the item is the user's own and report
 * otherwise. The caller passes a theme and the ownership flag, registers a listener, then shows
 * it; the views are built when the dialog is created.
 */
package im.yifei.seeu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;

public class PaipaiDialog extends Dialog {

    TextView reportOrDelete, cancel;
    private OnCustomDialogListener customDialogListener;
    private boolean isMe;

    public PaipaiDialog(Context context, int themeResId, boolean isMe) {
        super(context, themeResId);
        this.isMe = isMe;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paipai_dialog);
        reportOrDelete = (TextView) findViewById(R.id.reportOrdelete);
        cancel = (TextView) findViewById(R.id.cancel);
        // The ownership flag is set only in the constructor, so the label is fixed for this
        // dialog's lifetime.
        if (isMe) {
            reportOrDelete.setText("删除");
        } else {
            reportOrDelete.setText("举报");
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaipaiDialog.this.dismiss();
            }
        });
        reportOrDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This option does not dismiss the dialog itself, and a listener must be
                // registered before it is tapped.
                customDialogListener.dialogClick();
            }
        });
    }

    public void setOnCustondialogClick(OnCustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    public interface OnCustomDialogListener {
        public void dialogClick();
    }

}
