/*
 * Animates the main content view as a side drawer slides: the content moves aside by the drawer's
 * width times the slide offset and shrinks from full size to 80%, pivoting at its edge facing the
 * drawer. A left drawer also grows from 70% to full size and fades in from 0.6 to full opacity.
 * Opening and closing the drawer animate the icon view from 0 to 180 and back.
 */
package im.yifei.seeu.module.common;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import im.yifei.seeu.R;
import im.yifei.seeu.tool.AnimationTool;

public class MainMenuDrawerListener implements DrawerLayout.DrawerListener {

    private ImageView mImagSet;

    private View mContextView;

    public MainMenuDrawerListener(View mContextView) {
        this.mContextView = mContextView;
        mImagSet = (ImageView) mContextView.findViewById(R.id.iv_install);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        View mMenu = drawerView;
        // Content scale: offset 0 gives 1.0, offset 0.5 gives 0.9, and a fully open drawer gives
        // 0.8.
        float right = 0.8f + 0.2f * (1 - slideOffset);
        // Drawers are told apart by their tag; only a tag equal to "LEFT" takes this branch, and
        // any other tag is handled as the right drawer.
        if (drawerView.getTag().equals("LEFT")) {
            float left;
            // Menu scale runs from 0.7 when closed to 1.0 when open; at offset 0.5 it is 0.85,
            // with alpha 0.8.
            left = 1 - 0.3f * (1 - slideOffset);
            ViewHelper.setScaleX(mMenu, left);
            ViewHelper.setScaleY(mMenu, left);
            ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * slideOffset);
            ViewHelper.setTranslationX(mContextView,
                    mMenu.getMeasuredWidth() * slideOffset);
            ViewHelper.setPivotX(mContextView, 0);
            ViewHelper.setPivotY(mContextView,
                    mContextView.getMeasuredHeight() / 2);
            mContextView.invalidate();
            ViewHelper.setScaleX(mContextView, right);
            ViewHelper.setScaleY(mContextView, right);
        } else {
            ViewHelper.setTranslationX(mContextView,
                    -mMenu.getMeasuredWidth() * slideOffset);
            // Pivot at the right edge, mid-height, so the shrinking content stays against the
            // drawer while it slides left.
            ViewHelper.setPivotX(mContextView, mContextView.getMeasuredWidth());
            ViewHelper.setPivotY(mContextView,
                    mContextView.getMeasuredHeight() / 2);
            mContextView.invalidate();
            ViewHelper.setScaleX(mContextView, right);
            ViewHelper.setScaleY(mContextView, right);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        AnimationTool.setAnimation(mImagSet, 0, 180);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        AnimationTool.setAnimation(mImagSet, 180, 0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
