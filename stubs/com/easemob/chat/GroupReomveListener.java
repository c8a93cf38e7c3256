// Stand-in for the Easemob SDK 2.x: listener of removal from a group (name as in the SDK).
package com.easemob.chat;

public abstract class GroupReomveListener {
    public abstract void onUserRemoved(String groupId, String groupName);

    public abstract void onGroupDestroy(String groupId, String groupName);
}
