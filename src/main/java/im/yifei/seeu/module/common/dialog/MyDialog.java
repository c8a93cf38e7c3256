/*
 * A confirmation dialog with a title, an OK view and an optional cancel view, built from the
 * dialog_delete layout and sized to fill the screen. Callers choose the title and whether cancel
 * is shown through the constructors, then attach click handlers through the chained setters.
 * onCreate reads all of these fields once, so a handler set after the dialog is first shown is
 * never wired up. When no cancel handler is given, cancel simply dismisses the dialog.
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

public class MyDialog extends Dialog {
    private View mOk;
    private View mCancel;

    private View.OnClickListener okClickListener = null;
    private View.OnClickListener cancelClickListener = null;
    private String title;

    /**
     * Read only in onCreate; false hides the cancel view with GONE, so it takes no layout space.
     */
    boolean isShowCancel = true;

    /**
     * Kept so onCreate can read the screen's display metrics.
     */
    Context context;
    public MyDialog(Context context) {
        super(context, R.style.mydialog);
        this.context = context;
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MyDialog(Context context, String title) {
        super(context, R.style.mydialog);
        this.context = context;
        this.title = title;
    }
    public MyDialog(Context context, String title,boolean isShowCancel) {
        super(context, R.style.mydialog);
        this.context = context;
        this.title = title;
        this.isShowCancel = isShowCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        mOk = this.findViewById(R.id.tv_ok);
        mCancel = this.findViewById(R.id.tv_cancel);
        // A null title leaves whatever text the layout already puts in tv_title.
        if (title != null) {
            TextView mTitle = (TextView) this.findViewById(R.id.tv_title);
            mTitle.setText(title);
        }

        // 未设置取消监听时，默认关闭对话框
        if (cancelClickListener == null) {
            cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        // If no OK handler was set, null is passed here, so tapping OK does nothing and the dialog
        // stays open.
        mOk.setOnClickListener(okClickListener);
        mCancel.setOnClickListener(cancelClickListener);

        if (isShowCancel)
            mCancel.setVisibility(View.VISIBLE);
        else {

            mCancel.setVisibility(View.GONE);
        }


        // The window is given the display's full pixel size, for example 1080 by 1920, so it
        // covers the whole screen instead of wrapping its content.
        DisplayMetrics display = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = display.widthPixels;    //宽度设置为屏幕宽度
        p.height = display.heightPixels;    //高度设置为屏幕高度
        getWindow().setAttributes(p);

    }

    /**
     * 必须在对话框显示之前设置
     *
     * @param listener
     * @return
     */
    public MyDialog setOkClickListener(View.OnClickListener listener) {
        // Returns this so calls can chain, as in new MyDialog(ctx,
        // title).setOkClickListener(l).show(); the handler must call dismiss itself if OK should
        // close the dialog.
        okClickListener = listener;
        return this;
    }

    /**
     * 必须在对话框显示之前设置
     *
     * @param listener
     * @return
     */
    public MyDialog setCancelClickListener(View.OnClickListener listener) {
        // Replaces the default dismiss-only handler, so a supplied handler has to dismiss the
        // dialog itself if cancel should still close it.
        cancelClickListener = listener;
        return this;
    }
}
