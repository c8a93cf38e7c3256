// Stand-in for the Easemob SDK 2.x: a chat group.
package com.easemob.chat;

public class EMGroup {
    String groupName;

    public String getGroupName() {
        return groupName;
    }
}
