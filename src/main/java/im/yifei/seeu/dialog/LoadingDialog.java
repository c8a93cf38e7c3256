/*
 * Progress dialog whose content view is inflated in the constructor, not in onCreate, so
 * setMessage can change the text before the dialog is first shown.
 */
package im.yifei.seeu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;

public class LoadingDialog extends AlertDialog {

    private View contentView;
    private TextView messageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageView = (TextView) contentView.findViewById(R.id.tv_show_text);
    }

    /**
     * Works before show because the view already exists; does nothing if the layout has no view
     * with that id.
     */
    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }
}
