// Stand-in for the Easemob SDK 2.x group manager: the app creates and joins no groups, so none exist
// and no group event ever fires.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public EMGroup getGroup(String groupId) {
        return null;
    }

    public void addGroupChangeListener(GroupReomveListener listener) {
    }

    public void removeGroupChangeListener(GroupReomveListener listener) {
    }
}
