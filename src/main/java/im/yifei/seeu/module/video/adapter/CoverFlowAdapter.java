package im.yifei.seeu.module.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.yifei.seeu.widget.FancyCoverFlow;

/**
 * Extends the BaseAdapter to handle some of the setup and recycling necesary to get a three-dimensional effect
 * and reflection from the coverflow items.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

    /**
     * getView is final so every item comes back wrapped in a FancyCoverFlowItemWrapper; subclasses
     * supply only the inner view through getCoverFlowItem2.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The parent must be a FancyCoverFlow; any other ViewGroup fails this cast with
        // ClassCastException.
        FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) viewGroup;
        FancyCoverFlowItemWrapper fancyCoverFlowItemWrapper;

        View coverFlowItem;
        if (view != null) {
            // A recycled view is always a wrapper built here. Its first child goes back to the
            // subclass as convertView, and the wrapper is emptied so that view can be added again.
            fancyCoverFlowItemWrapper = (FancyCoverFlowItemWrapper) view;
            coverFlowItem = fancyCoverFlowItemWrapper.getChildAt(0);
            fancyCoverFlowItemWrapper.removeAllViews();
        } else {
            fancyCoverFlowItemWrapper = new FancyCoverFlowItemWrapper(viewGroup.getContext());
            coverFlowItem = null;
        }

        coverFlowItem = getCoverFlowItem2(i, coverFlowItem, viewGroup);

        if (coverFlowItem == null) {
            throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
        }

        // Reflection settings are copied from the coverflow on every bind, so a recycled wrapper
        // follows the current settings.
        boolean isMirrorEnabled = fancyCoverFlow.isReflectionEnabled();
        fancyCoverFlowItemWrapper.setReflectionEnabled(isMirrorEnabled);
        if (isMirrorEnabled) {
            fancyCoverFlowItemWrapper.setReflectionGap(fancyCoverFlow.getReflectionGap());
            fancyCoverFlowItemWrapper.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
        }
        fancyCoverFlowItemWrapper.addView(coverFlowItem);
        // The wrapper takes the item's layout params, so the coverflow sizes it as the item asked.
        fancyCoverFlowItemWrapper.setLayoutParams(coverFlowItem.getLayoutParams());
        return fancyCoverFlowItemWrapper;
    }

    /*
     *
     * The coverflow item view to display.
     *
     * @param position The item's position in the list
     * @param convertView The item's view to recycle
     * @param parent The parent ViewGroup
     * @return The item's view corresponding to the given position
     */
    public abstract View getCoverFlowItem2(int position, View convertView, ViewGroup parent);
}
