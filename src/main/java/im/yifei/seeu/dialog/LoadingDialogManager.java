/*
 * Holds at most one loading dialog for the shared manager: show2 creates it on first use, updates
 * its message and shows it, and dismiss2 hides it and drops the reference so the next show2 builds
 * a fresh one for the new context.
 */
package im.yifei.seeu.dialog;

import android.content.Context;

import im.yifei.seeu.R;

public class LoadingDialogManager {
    private LoadingDialog dialog;

    public static LoadingDialogManager instance;

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    public LoadingDialog show2(final Context context, String msg) {
        // Goes through the static instance instead of this, so getInstance must have run first; a
        // dialog already held is reused even when a different context is passed.
        if (instance.getDialog() == null) {
            LoadingDialog dialog = new LoadingDialog(
                    context, R.style.seeUDialog);
            dialog.setCancelable(false);
            instance.setDialog(dialog);
        }
        if (msg != null) {
            instance.getDialog().setMessage(msg);
        }
        instance.getDialog().show();
        return instance.getDialog();
    }

    public void setDialog(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss2() {
        try {
            if (instance.getDialog() != null) {
                instance.getDialog().dismiss();
            }
            // Reached only when dismiss did not throw; an IllegalArgumentException from dismiss
            // skips this line, so the old dialog stays held.
            instance.setDialog(null);
        } catch (IllegalArgumentException e) {
            //ignore
        }
    }

    public LoadingDialog getDialog() {
        return dialog;
    }
}
