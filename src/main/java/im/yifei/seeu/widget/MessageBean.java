/*
 * Holds one message row's icon, texts and time, plus the slide view currently bound to it.
 */
package im.yifei.seeu.widget;

public class MessageBean {
    /**
     * 应该显示的icon的资源ID
     */
    public int iconRes;
    /**
     * 信息的标题
     */
    public String title;
    /**
     * 信息的内容
     */
    public String msg;
    /**
     * 时间
     */
    public String time;
    /**
     * 滑块
     */
    public SlideView slideView;
}
