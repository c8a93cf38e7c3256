/*
 * Progress dialog that shows a default loading message, ignores touches outside it, and can be
 * shown with a custom message.
 */
package im.yifei.seeu.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class LoadingDialog extends ProgressDialog {

    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void showWithMessage(final String message){
        // show() runs onCreate on first display, which sets the default message, so the custom one
        // is applied afterwards; the context must be an Activity or the cast throws
        // ClassCastException.
        super.show();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.this.setMessage(message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setMessage("正在加载...");
    }
}
