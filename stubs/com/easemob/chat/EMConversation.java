// Stand-in for the Easemob SDK 2.x: the messages exchanged with one peer, kept in memory
// (there is no local database, so all of them are always loaded).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
    private final String username;
    private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();
    private int unreadCount;
    private String extField;

    EMConversation(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public synchronized void addMessage(EMMessage message) {
        if (getMessage(message.msgId) != null) {
            return;
        }
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE && message.unread) {
            unreadCount++;
        }
    }

    public EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.msgId != null && message.msgId.equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public EMMessage getLastMessage() {
        int size = messages.size();
        return size == 0 ? null : messages.get(size - 1);
    }

    public int getMsgCount() {
        return messages.size();
    }

    /**
     * The SDK counts every message stored in its local database here, including ones not loaded
     * yet; this stub counts only the in-memory list, so it always equals getMsgCount.
     */
    public int getAllMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadCount = 0;
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null && messages.remove(message) && message.direct == EMMessage.Direct.RECEIVE
                && message.unread && unreadCount > 0) {
            unreadCount--;
        }
    }

    synchronized void clear() {
        messages.clear();
        unreadCount = 0;
    }

    /** Everything is in memory already, so no older page is ever found. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<EMMessage>();
    }

    /**
     * This always returns an empty list, while the SDK pages older group messages in from its
     * local database.
     */
    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<EMMessage>();
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }
}
