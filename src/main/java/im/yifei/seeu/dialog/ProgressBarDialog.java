/*
 * A loading dialog that inflates R.layout.dialog_loading in its constructor and keeps the text
 * view from it. setMsg therefore works before the dialog is first shown, and onCreate, which runs
 * when the dialog is first shown, installs that same view as the content.
 */
package im.yifei.seeu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;

public class ProgressBarDialog extends AlertDialog {
    private TextView mMsgTV;
    private View view;

    public ProgressBarDialog(Context context, String msg) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        mMsgTV = (TextView)view.findViewById(R.id.tv_show_text);
    }

    public ProgressBarDialog(Context context, int theme) {
        super(context, theme);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        mMsgTV = (TextView)view.findViewById(R.id.tv_show_text);
    }

    /**
     * Does nothing if the inflated layout has no view with id tv_show_text.
     */
    public void setMsg(String msg) {
        if (mMsgTV != null) {
            mMsgTV.setText(msg);
        }
    }

    /**
     * The view was inflated once in the constructor, so text set earlier through setMsg is already
     * in place when it is attached here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }


}
