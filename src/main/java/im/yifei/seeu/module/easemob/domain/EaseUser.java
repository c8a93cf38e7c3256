package im.yifei.seeu.module.easemob.domain;

/**
 * A chat contact as ContactAdapter lists it: user name, nickname, the letter it is filed under
 * and the number of its unread messages.
 */
public class EaseUser {
    private String username;
    private String nick;
    private String header;
    private int unreadCount;

    public EaseUser(String username, String nick, String header, int unreadCount) {
        this.username = username;
        this.nick = nick;
        this.header = header;
        this.unreadCount = unreadCount;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public String getHeader() {
        return header;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
