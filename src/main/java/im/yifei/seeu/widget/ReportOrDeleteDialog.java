/*
 * Dialog offering one action, labelled delete or report by the mode given at construction, plus a
 * cancel option that dismisses it. The action's click goes to the listener set through
 * setActionListener, and the dialog does not dismiss itself on that path.
 */
package im.yifei.seeu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;

public class ReportOrDeleteDialog extends Dialog{
    private boolean deleteMode;
    TextView reportOrDeleteView;
    TextView cancelView;
    private OnActionListener actionListener;
    /**
     * deleteMode fixes the label for the dialog's life, because onCreate reads it once when the
     * content view is built.
     */
    public ReportOrDeleteDialog(Context context, int themeResId, boolean deleteMode) {
        super(context, themeResId);
        this.deleteMode = deleteMode;
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain TextViews with ids reportOrdelete and cancel, since both are
        // cast and used without null checks.
        setContentView(R.layout.paipai_dialog);
        reportOrDeleteView = (TextView) findViewById(R.id.reportOrdelete);
        cancelView = (TextView) findViewById(R.id.cancel);
        if(deleteMode){
            reportOrDeleteView.setText("删除");
        }else {
            reportOrDeleteView.setText("举报");
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        reportOrDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before this click, as it is called without a null
                // check.
                actionListener.onAction();
            }
        });
    }
    public interface OnActionListener{
        public void onAction();
    }
}
