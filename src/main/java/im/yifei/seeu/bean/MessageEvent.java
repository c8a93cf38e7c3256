/*
 * Carries an event type string and an optional map of values; the one-argument constructor leaves
 * data null.
 */
package im.yifei.seeu.bean;

import java.util.HashMap;

public class MessageEvent {

    public final static String TYPE_UPDATE_NAME = "nickname";
    public final static String TYPE_UPDATE_AVATAR = "avatar";
    public final static String TYPE_UPDATE_CONTACTS_NUM = "contactsNum";

    public String type;
    public HashMap<String,Object> data;

    public MessageEvent(String type) {
        this.type = type;
    }

    public MessageEvent(String type, HashMap<String, Object> data) {
        this.type = type;
        // Stores the given map itself, so later changes to that map show through data.
        this.data = data;
    }
}
