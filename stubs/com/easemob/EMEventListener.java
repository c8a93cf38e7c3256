// Stand-in for the Easemob SDK 2.x: listener of chat events (see EMChatManager).
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
