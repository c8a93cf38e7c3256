/*
 * Describes one image filter choice as a drawable resource id plus a scale that starts at 1.0.
 * defaultFilters builds a fresh list of four such items, in a fixed order, each time it is called.
 */
package im.yifei.seeu.bean;

import im.yifei.seeu.R;

import java.util.ArrayList;
import java.util.List;

public class FilterItem {

    public  int resId;
    public  float scale=1.0f;
    /**
     * Holds the same four drawable ids, in the same order, that defaultFilters uses.
     */
    static int[] filterImages = new int[]{
            R.drawable.filterbig2, R.drawable.filterbig3, R.drawable.filterbig4, R.drawable.filterbig5
    };

    public FilterItem(int resId) {
        this.resId = resId;
    }

    public static List<FilterItem> defaultFilters(){
        List<FilterItem> result =new ArrayList<>();
        result.add(new FilterItem(R.drawable.filterbig2));
        result.add(new FilterItem(R.drawable.filterbig3));
        result.add(new FilterItem(R.drawable.filterbig4));
        result.add(new FilterItem(R.drawable.filterbig5));


        return result;
    }
}
