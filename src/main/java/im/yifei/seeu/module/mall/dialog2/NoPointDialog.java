/*
 * Shows the fixed dialog_no_point layout in the mydialog style; its only wired control, iv_ok,
 * dismisses the dialog.
 */
package im.yifei.seeu.module.mall.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import im.yifei.seeu.R;

public class NoPointDialog extends Dialog {
    public NoPointDialog(Context context) {
        super(context, R.style.mydialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_point);
        // Runs after setContentView so iv_ok exists in the inflated layout when its listener is
        // attached.
        findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
