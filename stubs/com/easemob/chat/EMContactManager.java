// Stand-in for the Easemob SDK 2.x contact manager: the signed-in user's blacklist (messages from
// blacklisted users are dropped by EMChatManager.receiveMessage).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());

    public static EMContactManager getInstance() {
        return instance;
    }

    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        if (EMChatManager.getInstance().currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        blackList.add(username);
    }
}
