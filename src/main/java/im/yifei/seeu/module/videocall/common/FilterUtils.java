/*
 * Turns fixed arrays of drawable resource ids for filter images into lists. Each method clears its
 * own static list, refills it in array order and returns that same list object. A caller holding
 * an earlier result therefore sees it replaced by the next call to the same method.
 */
package im.yifei.seeu.module.videocall.common;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {
    static int[] mFilter = new int[]{R.drawable.filterbig2,R.drawable.filterbig3, R.drawable.filterbig4, R.drawable.filterbig5};
    /**
     * Shares its last two ids with mFilter. mFilter3 holds every id from both plus filterbig6,
     * seven in all.
     */
    static int[] mFilter2 = new int[]{ R.drawable.filterbig22, R.drawable.filterbig33, R.drawable.filterbig4, R.drawable.filterbig5};
    static int[] mFilter3 = new int[]{R.drawable.filterbig2, R.drawable.filterbig3, R.drawable.filterbig22, R.drawable.filterbig33, R.drawable.filterbig4, R.drawable.filterbig5, R.drawable.filterbig6};
    static List<Integer> imagList = new ArrayList<>();
    static List<Integer> imagManList = new ArrayList<>();
    static List<Integer> imagWomanList = new ArrayList<>();
    static List<Integer> imagAllList = new ArrayList<>();

    public static List<Integer> setImagData(){
        // Only an exact "male" gets mFilter, and every other value gets mFilter2. This requires a
        // current user with a non-null gender.
        if (User.getCurrentUser().getGender().equals("male")) {
            imagList.clear();
            for (int i = 0; i < mFilter.length; i++) {
                imagList.add(mFilter[i]);
            }
        } else{
            imagList.clear();
            for (int i = 0; i < mFilter2.length; i++) {
                imagList.add(mFilter2[i]);
            }
        }
        return imagList;
    }

    public static List<Integer> setImagManDate(){
        imagManList.clear();
        for (int i = 0;i<mFilter.length;i++){
            imagManList.add(mFilter[i]);
        }
        return imagManList;
    }

    public static List<Integer> setImagWomanDate(){
        imagWomanList.clear();
        for (int i = 0;i<mFilter2.length;i++){
            imagWomanList.add(mFilter2[i]);
        }
        return imagWomanList;
    }


    /**
     * Unlike setImagData, the three builders below ignore the current user.
     */
    public static List<Integer> setImagAllDate(){
        imagAllList.clear();
        for (int i = 0;i<mFilter3.length;i++){
            imagAllList.add(mFilter3[i]);
        }
        return imagAllList;
    }

}
