/*
 * Keeps process-wide contact and friend counters in static fields that start at -1, and every
 * setter also sets the public changed flag. Callers post a StringHolder event on the default
 * EventBus through notifyContactsChanged after updating the counts.
 */
package im.yifei.seeu.config.counter;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.bean.StringHolder;

public class SessionState {
    private static int contactCount = -1;
    private static int pendingCount = -1;
    private static int friendCount = -1;
    /**
     * Set to true by each setter; no code shown here resets it.
     */
    public static boolean changed = false;

    public static int getContactCount() {
        return contactCount;
    }

    public static void setContactCount(int count) {
        changed = true;
        contactCount = count;
    }

    public static int getFriendCount() {
        return friendCount;
    }

    public static void setFriendCount(int count) {
        changed = true;
        friendCount = count;
    }

    public static void notifyContactsChanged() {
        // Each call posts a new StringHolder built with "contactsNum", and nothing is posted
        // unless this method is called.
        EventBus.getDefault().post(new StringHolder("contactsNum"));
    }
}
