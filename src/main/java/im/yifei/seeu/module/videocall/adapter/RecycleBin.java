package im.yifei.seeu.module.videocall.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 *********************************************
 * RecyclingPagerAdapter实现视图回收复用的关键类
 *********************************************
 *
 */
public class RecycleBin {
    /**
     * The types of Views that are active and the
     * position at which they are found
     */
    private int[] activeViewTypes = new int[0];

    /**
     * Parallel to activeViewTypes. Both start empty, and while empty trimScrap removes every scrap
     * view.
     */
    private View[] activeViews = new View[0];

    /**
     * Unsorted views that can be used by the adapter as a convert view.
     */
    private SparseArray<View> mainScrap;
    /**
     * Scrap views, one heap per view type.
     */
    private SparseArray<View>[] scrapViews;

    private int viewTypeCount;

    /**
     * Prefers the view last scrapped at this exact position; otherwise it takes the entry with the
     * largest key. The returned view is removed from the heap, and an empty heap gives null.
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, final int position) {
        int size = scrapViews.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            int index = size - 1;
            View r = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return r;
        } else {
            return null;
        }
    }

    /**
     * Makes sure that the size of scrapViews does not exceed the size of activeViews.
     */
    private void trimScrap() {
        // Cuts each heap to at most activeViews.length entries, dropping the highest positions
        // first.
        final int activeLength = activeViews.length;
        final int scrapHeapSize = viewTypeCount;
        final SparseArray<View> scrapViews[] = this.scrapViews;
        for (int i = 0; i < scrapHeapSize; i++) {
            final SparseArray<View> scrap = scrapViews[i];
            final int scrapSize = scrap.size();
            final int excess = scrapSize - activeLength;
            if (excess <= 0) {
                continue;
            }
            for (int j = 0; j < excess; j++) {
                scrap.remove(scrap.keyAt(scrapSize - 1 - j));
            }
        }
    }

    /**
     * @return A view from the ScrapViews heap, or null if the heap is empty.
     */
    View getScrapView(int position, int type) {
        // With a single view type, every request goes to mainScrap whatever its type. An
        // out-of-range type gives null.
        if (viewTypeCount == 1) {
            return retrieveFromScrap(mainScrap, position);
        } else if (type >= 0 && type < scrapViews.length) {
            return retrieveFromScrap(scrapViews[type], position);
        }
        return null;
    }

    /**
     * Move all views remaining in activeViews to scrapViews.
     */
    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;
        SparseArray<View> scrapViews = mainScrap;

        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];

                // The slot is cleared before the type check, so views of negative type are dropped
                // rather than kept.
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }
                if (multipleScraps) {
                    scrapViews = this.scrapViews[whichScrap];
                }
                // Keyed by the active index i, which retrieveFromScrap later compares with a
                // position.
                scrapViews.put(i, victim);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Clears the accessibility delegate so a reused view does not keep the
                    // previous one. setAccessibilityDelegate exists from API 14.
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        trimScrap();
    }

    /**
     * Must be called before any get or add, since it creates the heaps. It throws below 1, and
     * mainScrap is the same heap as scrapViews[0].
     */
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        @SuppressWarnings("unchecked")
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        mainScrap = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    /**
     * Puts a view into the list of scrap views.
     *
     * @param scrap     The view to add
     * @param position  The position of the view
     * @param viewType  The view type
     */
    void addScrapView(final View scrap, int position, final int viewType) {

        // A later view at the same position replaces the earlier one. With more than one type,
        // viewType must be in [0, viewTypeCount).
        if (viewTypeCount == 1) {
            mainScrap.put(position, scrap);
        } else {
            scrapViews[viewType].put(position, scrap);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * @return True if the type can be scrapped.
     */
    protected boolean shouldRecycleViewType(int type) {
        return type >= 0;
    }
}
