/*
 * Builds and caches the entries of a settings menu as RightMenu objects. getInstance lazily
 * creates one shared instance, and getItems builds the list on its first call and then keeps
 * returning that same list object. Any change a caller makes to the returned list is therefore
 * seen by every later caller.
 */
package im.yifei.seeu.config;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.RightMenu;

import java.util.ArrayList;

public class SettingsMenu {
    private static SettingsMenu instance;
    private ArrayList<RightMenu> items;

    /**
     * The instance is created on the first call, and later calls return it.
     */
    public static SettingsMenu getInstance() {
        if (instance == null) {
            instance = new SettingsMenu();
        }

        return instance;
    }

    private ArrayList<RightMenu> createItems() {
        ArrayList<RightMenu> list = new ArrayList<RightMenu>();
        // The two entries with an empty title carry -1 as their third value, while each titled
        // entry has its own non-negative number.
        list.add(new RightMenu("", R.drawable.iv_set_date, -1));
        list.add(new RightMenu("个人资料", R.drawable.iv_set_profile, 0));
        list.add(new RightMenu("聊过的人", R.drawable.iv_set_talked_people, 2));
        list.add(new RightMenu("价格设置", R.drawable.iv_set_price, 12));
        list.add(new RightMenu("我的账户", R.drawable.iv_set_mycount, 13));
        list.add(new RightMenu("", R.drawable.iv_set_video_beautification, -1));
        list.add(new RightMenu("推荐好友", R.drawable.iv_set_share_friend, 7));
        list.add(new RightMenu("设置", R.drawable.iv_fragment_set, 10));
        list.add(new RightMenu("帮助", R.drawable.iv_set_help, 14));

        return list;
    }

    /**
     * The list is built once, on the first call, and is not rebuilt after that.
     */
    public ArrayList<RightMenu> getItems() {
        if (items == null) {
            items = createItems();
        }

        return items;
    }

}
