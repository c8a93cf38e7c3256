/*
 * Keeps one loading dialog through a lazily created singleton. showProgressDialog builds a
 * non-cancelable ProgressBarDialog on first use, optionally sets its text, and shows it.
 * dismissProgressDialog hides it and drops the reference, so the next show builds a new dialog
 * with the context passed then.
 */
package im.yifei.seeu.dialog;

import android.content.Context;

import im.yifei.seeu.R;

public class DialogManager {

    public static DialogManager manager = null;
    private ProgressBarDialog mProgressDialog;

    public static DialogManager getInstance(){
        if(manager == null){
            manager = new DialogManager();
        }
        return manager;
    }


    /**
     * While a dialog is held, the ctx argument is ignored and the existing dialog is shown again.
     * A null msg leaves the previous text in place.
     */
    public ProgressBarDialog showProgressDialog(Context ctx, String msg) {
        if (manager.getProgressDialog() == null) {
            ProgressBarDialog dialog = new ProgressBarDialog(ctx,R.style.seeUDialog);
            dialog.setCancelable(false);
            manager.setProgressDialog(dialog);
        }
        if (msg != null) {
            manager.getProgressDialog().setMsg(msg);
        }
        manager.getProgressDialog().show();

        return manager.getProgressDialog();
    }

    public ProgressBarDialog showProgressDialog(Context ctx) {
        return showProgressDialog(ctx, null);
    }

    /**
     * If dismiss throws IllegalArgumentException, the exception is swallowed and the reference is
     * not cleared, because the reset line is skipped.
     */
    public void dismissProgressDialog() {
        try {
            if (manager.getProgressDialog() != null) {
                manager.getProgressDialog().dismiss();
            }

            manager.setProgressDialog(null);
        } catch (IllegalArgumentException e) {
        }
    }

    public ProgressBarDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void setProgressDialog(ProgressBarDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }
}
