/*
 * Builds a full-screen PopupWindow from the version dialog layout over the given activity and
 * closes it on a tap. The popup is created lazily and once only: menuPop_veision stays set after
 * creation, so later calls do nothing. Nothing is built while the activity is finishing.
 */
package im.yifei.seeu.popuwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yifei.seeu.R;

public class AllowVideoPopu {
    public Activity context;
    private View menuView_version;
    private PopupWindow menuPop_veision;
    private ImageView mImagUpgrade;
    private TextView versionMessageTV;
    private TextView versionContentTV;
    public AllowVideoPopu(Activity context) {
        this.context = context;
    }
    private void versionDialog() {
        if (!context.isFinishing() && menuPop_veision == null) {
            menuView_version = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
            // The final true makes the popup focusable, so it takes input while it is shown.
            menuPop_veision = new PopupWindow(menuView_version, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            menuPop_veision.setOutsideTouchable(true);
            menuPop_veision.setFocusable(true);
            versionMessageTV = (TextView) menuView_version.findViewById(R.id.tv_version_message);
            versionContentTV = (TextView) menuView_version.findViewById(R.id.tv_version_content);
            mImagUpgrade = (ImageView) menuView_version.findViewById(R.id.iv_version_upgrade);
            // One listener serves both the upgrade image and the whole root view, so a tap
            // anywhere on the popup dismisses it. The view id does not pick a different action.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                    }
                    if (menuPop_veision.isShowing())menuPop_veision.dismiss();
                }
            };
            mImagUpgrade.setOnClickListener(listener);
            menuView_version.setOnClickListener(listener);
            if (menuPop_veision != null && !menuPop_veision.isShowing()) {
                // Anchored to the decor view with Gravity.CENTER and zero offsets, so the
                // match-parent popup covers the activity window.
                menuPop_veision.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }
}
