/*
 * Models one row of the right-hand drawer menu: a label, an icon resource and an integer tag that
 * says what the row is for. The tag constants are the values a tag can take. VIEW_LINE marks a
 * divider row rather than an action, and the values 5 and 6 are not assigned. Rows start visible
 * unless the four-argument constructor says otherwise, and every field can be changed later
 * through its setter.
 */
package im.yifei.seeu.bean;

/**
 * 右侧菜单项
 */
public class RightMenu {

    // 分割线标识
    public static final int VIEW_LINE = -1;

    // 个人资料
    public static final int USER_INFO = 0;

    // 修改密码
    public static final int UPDATE_PWD = 1;

    // 聊过的人
    public static final int TALKED_PEOPLE = 2;

    // 我的商城
    public static final int MALL = 3;

    // 视频美化
    public static final int VIDEO_BEATIFY = 4;

    // 邀请好友
    public static final int SHARE_FRIEND = 7;

    // 下载 SeeU
    public static final int DOWNLOAD = 8;

    // 意见反馈
    public static final int FREEDBACK = 9;

    // 设置
    public static final int SET = 10;

    // 男神女神榜
    public static final int GODESS = 11;

    // 价格设置
    public static final int SET_PRICE = 12;

    // 我的账户
    public static final int MY_Count = 13;

    // 帮助
    public static final int HELP = 14;

    private boolean isVisible;
    private String name;
    private int icon;
    /**
     * Holds one of the constants above, for example SET (10) for the settings row, or -1 for a
     * divider.
     */
    private int tag;

    public RightMenu(String name, int icon, int tag) {
        this.name = name;
        this.icon = icon;
        this.tag = tag;
        this.isVisible = true;
    }

    public RightMenu(String name, int icon, int tag, boolean isVisible) {
        this.name = name;
        this.icon = icon;
        this.tag = tag;
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
