/*
 * Supplies lists of filter drawable ids: a male and a female set of four each, sharing their last
 * two images, and a set of all seven. Each getter clears and refills a static list and returns
 * that same list. A result a caller still holds therefore changes on the next call, and edits made
 * to it are lost.
 */
package im.yifei.seeu.module.videocall.common;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;

import java.util.ArrayList;
import java.util.List;

public class FilterImages {
    static int[] maleFilterIds = {
            R.drawable.filterbig2,
            R.drawable.filterbig3,
            R.drawable.filterbig4,
            R.drawable.filterbig5,
    };
    static int[] femaleFilterIds = {
            R.drawable.filterbig22,
            R.drawable.filterbig33,
            R.drawable.filterbig4,
            R.drawable.filterbig5,
    };
    static int[] allFilterIds = {
            R.drawable.filterbig2,
            R.drawable.filterbig3,
            R.drawable.filterbig22,
            R.drawable.filterbig33,
            R.drawable.filterbig4,
            R.drawable.filterbig5,
            R.drawable.filterbig6,
    };
    /**
     * Shared by every call to getFilterIdsForUser and holds whichever gender set was filled last.
     */
    static List<Integer> userFilters = new ArrayList<>();
    static List<Integer> maleFilterCache = new ArrayList<>();
    static List<Integer> femaleFilterCache = new ArrayList<>();
    static List<Integer> allFilterCache = new ArrayList<>();

    public static List<Integer> getFilterIdsForUser() {
        // Any gender other than "male" gets the female set; the current user and its gender must
        // be non-null.
        if (User.getCurrentUser().getGender().equals("male")) {
            userFilters.clear();
            for (int i = 0; i < maleFilterIds.length; i++) {
                userFilters.add(maleFilterIds[i]);
            }
        }
        else {
            userFilters.clear();
            for (int i = 0; i < femaleFilterIds.length; i++) {
                userFilters.add(femaleFilterIds[i]);
            }
        }
        return userFilters;
    }

    /**
     * Clears and refills the shared static list on each call and returns that list itself; the same
     * pattern is used below.
     */
    public static List<Integer> getMaleFilters() {
        maleFilterCache.clear();
        for (int i = 0; i < maleFilterIds.length; i++) {
            maleFilterCache.add(maleFilterIds[i]);
        }
        return maleFilterCache;
    }

    public static List<Integer> getFemaleFilters() {
        femaleFilterCache.clear();
        for (int i = 0; i < femaleFilterIds.length; i++) {
            femaleFilterCache.add(femaleFilterIds[i]);
        }
        return femaleFilterCache;
    }

    public static List<Integer> getAllFilters() {
        allFilterCache.clear();
        for (int i = 0; i < allFilterIds.length; i++) {
            allFilterCache.add(allFilterIds[i]);
        }
        return allFilterCache;
    }
}
