/*
 * Supplies the rows of the right drawer menu through one shared instance. getInstance creates that
 * instance on its first call. getRightMenuList builds the row list on its first call and returns
 * that same list afterwards. Any change a caller makes to a row, such as setVisible, is therefore
 * seen by every later caller.
 */
package im.yifei.seeu.config;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.RightMenu;

import java.util.ArrayList;

/**
 * 右抽屉的数据实体
 */
public class RightMenuData {

    private ArrayList<RightMenu> list;
    /**
     * Static, so the instance and its cached list last as long as the class stays loaded.
     */
    private static RightMenuData menuData;

    public static RightMenuData getInstance() {
        if (menuData == null) {
            menuData = new RightMenuData();
        }
        return menuData;
    }

    public ArrayList<RightMenu> getRightMenuList() {
        if (list == null) {
            list = createList();
        }
        return list;
    }

    /**
     * Builds eleven rows in display order, including two VIEW_LINE dividers whose names are empty;
     * UPDATE_PWD, MALL, VIDEO_BEATIFY and FREEDBACK get no row.
     */
    private ArrayList<RightMenu> createList() {

        ArrayList<RightMenu> list = new ArrayList<>();
        list.add(new RightMenu("", R.drawable.iv_set_date, RightMenu.VIEW_LINE));
        list.add(new RightMenu("个人资料", R.drawable.iv_set_profile, RightMenu.USER_INFO));
        list.add(new RightMenu("聊过的人", R.drawable.iv_set_talked_people, RightMenu.TALKED_PEOPLE));
        list.add(new RightMenu("价格设置", R.drawable.iv_set_price, RightMenu.SET_PRICE));
        list.add(new RightMenu("我的账户", R.drawable.iv_set_mycount, RightMenu.MY_Count));
        list.add(new RightMenu("男神女神榜", R.drawable.iv_set_goddess, RightMenu.GODESS));
        list.add(new RightMenu("", R.drawable.iv_set_video_beautification, RightMenu.VIEW_LINE));
        list.add(new RightMenu("推荐好友", R.drawable.iv_set_share_friend, RightMenu.SHARE_FRIEND));
        list.add(new RightMenu("下载SeeU", R.drawable.iv_set_download, RightMenu.DOWNLOAD));
        list.add(new RightMenu("设置", R.drawable.iv_fragment_set, RightMenu.SET));
        list.add(new RightMenu("帮助", R.drawable.iv_set_help, RightMenu.HELP));
        return list;
    }
}
