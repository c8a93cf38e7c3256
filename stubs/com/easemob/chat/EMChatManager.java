// Stand-in for the Easemob SDK 2.x chat manager: a plain sign-in, each user's conversations kept in memory
// (the device's database, one store per user), the Easemob server that carries messages between users, and
// a peer that answers video calls. Callbacks, events and broadcasts come from one SDK worker thread.
//
// Messages between users: a message sent successfully goes, as a copy, to the user it is addressed to
// through deliver(). The server part keeps it there until that user signs in on this device (log-in hands
// over all kept messages, as the real server hands over offline messages); to the user signed in now it
// comes at once. So user A sends, user B signs in, and B's conversation holds what A sent.
//
// Internal entry points for the back-end stand-in (what arrives from the server or the peer):
//   deliver(String from, String to, EMMessage message)  the server hands a message (built with
//       createSendMessage; CMD messages included) from user `from` to user `to`. The one bridge for the
//       back end's server-sent CMD actions (call, ready, announce, BlockUser, shortVideoLike...), see
//       cloudserver.ChatFunctions.sendCmd.
//   receiveMessage(String from, EMMessage message)  a message reaches the signed-in user: stored unread in
//       its conversation (CMD messages are not stored), then EventNewMessage / EventNewCMDMessage to the
//       EMEventListeners, and the broadcast getNewMessageBroadcastAction (ordered; extras msgid, from) or,
//       only while no EMEventListener is registered (the app's own listener forwards CMD messages),
//       getCmdMessageBroadcastAction (extras msgid, message).
//   receiveReadAck(String from, String msgId)  the peer has read a sent message: EventReadAck and the
//       ordered getAckMessageBroadcastAction (extras msgid, from). Delivery acks follow every sent chat
//       message by themselves (EventDeliveryAck, ordered getDeliveryAckMessageBroadcastAction).
//   setMessageSink(Consumer<EMMessage> sink)  gets every message sent successfully (on the worker thread).
//   receiveIncomingCall(String from)  a peer calls: getIncomingCallBroadcastAction (extras from, to,
//       type "video"); false when signed out or already in a call.
//   endCallByPeer(CallError error)  the peer ends the current call (error null = plain hang-up).
//   notifyDisconnected(int errorCode)  the connection is lost, e.g. -1014 = signed in on another device.
// An outgoing call goes CONNECTING, CONNECTED, then ACCEPTED when the peer answers after RING_MS.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMCallStateChangeListener.CallError;
import com.easemob.chat.EMCallStateChangeListener.CallState;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class EMChatManager {
    private static final String TAG = "EMChatManager";
    public static final long RING_MS = 1000;
    private static final EMChatManager instance = new EMChatManager();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "easemob-worker");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    /** The device's database: each user's conversations, kept while the app's process lives. */
    private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
    /** The server: messages for users who are not signed in here, until they sign in. */
    private final Map<String, List<EMMessage>> server = new HashMap<String, List<EMMessage>>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final List<EMCallStateChangeListener> callListeners = new CopyOnWriteArrayList<EMCallStateChangeListener>();
    private EMChatOptions chatOptions = new EMChatOptions();
    private volatile Consumer<EMMessage> messageSink;

    volatile String currentUser;
    private String callPeer;
    private boolean callIncoming;
    private int callSerial;
    volatile long callAcceptedAt;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** A new start of the app is a new process on a device: nothing of an earlier one is left. */
    void reset() {
        conversations = new Hashtable<String, EMConversation>();
        stores.clear();
        synchronized (orderedQueue) {
            orderedQueue.clear();
            orderedSending = false;
        }
        eventListeners.clear();
        connectionListeners.clear();
        callListeners.clear();
        EMContactManager.getInstance().blackList.clear();
        chatOptions = new EMChatOptions();
        messageSink = null;
        currentUser = null;
        callPeer = null;
        callIncoming = false;
    }

    private void post(final Runnable task, long delayMs) {
        worker.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "callback failed", e);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private String action(String name) {
        Context context = EMChat.getInstance().appContext;
        return "easemob." + name + "." + (context == null ? "" : context.getPackageName());
    }

    private void broadcast(Intent intent, boolean ordered) {
        Context context = EMChat.getInstance().appContext;
        if (context == null) {
            return;
        }
        if (ordered) {
            // ordered broadcasts go one at a time, as the system's queue hands them out
            synchronized (orderedQueue) {
                orderedQueue.add(intent);
                if (orderedSending) {
                    return;
                }
                orderedSending = true;
            }
            new Handler(Looper.getMainLooper()).post(this::sendNextOrdered);
        } else {
            context.sendBroadcast(intent);
        }
    }

    private final ArrayDeque<Intent> orderedQueue = new ArrayDeque<Intent>();
    private boolean orderedSending;

    /** On the main thread: the next ordered broadcast, once the receivers of the one before have run. */
    private void sendNextOrdered() {
        Intent next;
        synchronized (orderedQueue) {
            next = orderedQueue.poll();
            if (next == null) {
                orderedSending = false;
                return;
            }
        }
        Context context = EMChat.getInstance().appContext;
        if (context != null) {
            context.sendOrderedBroadcast(next, null);
        }
        new Handler(Looper.getMainLooper()).post(this::sendNextOrdered);
    }

    private void notifyEvent(EMNotifierEvent.Event event, EMMessage message) {
        for (EMEventListener listener : eventListeners) {
            listener.onEvent(new EMNotifierEvent(event, message));
        }
    }

    public void login(final String username, String password, final EMCallBack callback) {
        post(() -> {
            if (username == null || username.isEmpty()) {
                callback.onError(-1, "invalid user name");
                return;
            }
            // a log-in on the open connection of this user does not connect again
            boolean connected = username.equals(currentUser);
            currentUser = username;
            synchronized (stores) {
                conversations = stores.computeIfAbsent(username, u -> new Hashtable<String, EMConversation>());
            }
            callback.onSuccess();
            if (!connected) {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
            List<EMMessage> kept;
            synchronized (server) {
                kept = server.remove(username);
            }
            if (kept != null) {
                for (EMMessage message : kept) {
                    receiveMessage(message.from, message);
                }
            }
        }, 0);
    }

    /**
     * The server hands a message from one user to another: at once to the user signed in here, else
     * kept until that user signs in. The message should be one that no conversation holds yet.
     */
    public static void deliver(String from, String to, EMMessage message) {
        if (to == null) {
            return;
        }
        message.from = from;
        message.to = to;
        synchronized (instance.server) {
            if (!to.equals(instance.currentUser)) {
                instance.server.computeIfAbsent(to, u -> new ArrayList<EMMessage>()).add(message);
                return;
            }
        }
        instance.receiveMessage(from, message);
    }

    public void logout() {
        endCall();
        currentUser = null;
        conversations = new Hashtable<String, EMConversation>();
        EMContactManager.getInstance().blackList.clear();
    }

    public void activityResumed() {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void notifyDisconnected(final int errorCode) {
        post(() -> {
            for (EMConnectionListener listener : connectionListeners) {
                listener.onDisconnected(errorCode);
            }
        }, 0);
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void setChatOptions(EMChatOptions options) {
        chatOptions = options;
    }

    public void registerEventListener(EMEventListener listener) {
        eventListeners.add(listener);
    }

    public String getNewMessageBroadcastAction() {
        return action("newmsg");
    }

    public String getCmdMessageBroadcastAction() {
        return action("cmdmsg");
    }

    public String getAckMessageBroadcastAction() {
        return action("ackmsg");
    }

    public String getDeliveryAckMessageBroadcastAction() {
        return action("deliverymsg");
    }

    public String getIncomingCallBroadcastAction() {
        return action("incomingcall");
    }

    public EMConversation getConversation(String username) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    private static String peerOf(EMMessage message) {
        return message.direct == EMMessage.Direct.RECEIVE && message.chatType == EMMessage.ChatType.Chat
                ? message.from : message.to;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public boolean clearConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Stores a message that is not sent (e.g. a call record) as done. With no database the conversation
     * is the store, so the message is kept there whatever the flag says.
     */
    public void saveMessage(EMMessage message, boolean addToConversation) {
        if (message.msgId == null) {
            message.msgId = UUID.randomUUID().toString();
        }
        if (message.status == EMMessage.Status.CREATE) {
            message.status = EMMessage.Status.SUCCESS;
        }
        getConversation(peerOf(message)).addMessage(message);
    }

    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        final boolean cmd = message.type == EMMessage.Type.CMD;
        message.direct = EMMessage.Direct.SEND;
        message.from = currentUser;
        message.status = EMMessage.Status.INPROGRESS;
        if (!cmd && message.to != null) {
            getConversation(message.to).addMessage(message);
        }
        post(() -> {
            if (currentUser == null || message.to == null) {
                message.status = EMMessage.Status.FAIL;
                if (callback != null) {
                    callback.onError(-1, currentUser == null ? "not logged in" : "no receiver");
                }
                return;
            }
            message.status = EMMessage.Status.SUCCESS;
            // sent: the server has it, whatever the app's callback then does
            Consumer<EMMessage> sink = messageSink;
            if (sink != null) {
                sink.accept(message);
            }
            deliver(message.from, message.to, message.copy());
            if (callback != null) {
                try {
                    callback.onSuccess();
                } catch (RuntimeException e) {
                    Log.e(TAG, "callback failed", e);
                }
            }
            if (!cmd) {
                message.isDelivered = true;
                notifyEvent(EMNotifierEvent.Event.EventDeliveryAck, message);
                broadcast(new Intent(getDeliveryAckMessageBroadcastAction())
                        .putExtra("msgid", message.msgId).putExtra("from", message.to), true);
            }
        }, 0);
    }

    public void setMessageSink(Consumer<EMMessage> sink) {
        messageSink = sink;
    }

    public void receiveMessage(String from, final EMMessage message) {
        String me = currentUser;
        if (me == null || EMContactManager.getInstance().blackList.contains(from)) {
            return;
        }
        final boolean cmd = message.type == EMMessage.Type.CMD;
        message.direct = EMMessage.Direct.RECEIVE;
        message.from = from;
        if (message.chatType == EMMessage.ChatType.Chat) {
            message.to = me;
        }
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        if (!cmd) {
            getConversation(peerOf(message)).addMessage(message);
        }
        post(() -> {
            if (cmd) {
                boolean forwarded = !eventListeners.isEmpty();
                notifyEvent(EMNotifierEvent.Event.EventNewCMDMessage, message);
                if (!forwarded) {
                    broadcast(new Intent(getCmdMessageBroadcastAction())
                            .putExtra("msgid", message.msgId).putExtra("message", message), false);
                }
            } else {
                notifyEvent(EMNotifierEvent.Event.EventNewMessage, message);
                broadcast(new Intent(getNewMessageBroadcastAction())
                        .putExtra("msgid", message.msgId).putExtra("from", message.from), true);
            }
        }, 0);
    }

    public void receiveReadAck(final String from, String msgId) {
        EMConversation conversation = conversations.get(from);
        final EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
        if (message == null) {
            return;
        }
        message.isAcked = true;
        message.unread = false;
        post(() -> {
            notifyEvent(EMNotifierEvent.Event.EventReadAck, message);
            broadcast(new Intent(getAckMessageBroadcastAction())
                    .putExtra("msgid", message.msgId).putExtra("from", from), true);
        }, 0);
    }

    /** Marks a received message as read by this user (the ack itself goes nowhere in the stand-in). */
    public void ackMessageRead(String username, String msgId) throws EaseMobException {
        if (currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        EMConversation conversation = conversations.get(username);
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
        if (message != null) {
            message.isAcked = true;
        }
    }

    public void setMessageListened(EMMessage message) {
        message.listened = true;
    }

    /** Attachments are local files here: a received message is complete once its file exists. */
    public void asyncFetchMessage(EMMessage message) {
        boolean present = !(message.body instanceof FileMessageBody)
                || new File(((FileMessageBody) message.body).getLocalUrl()).exists();
        message.status = present ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
    }

    public boolean isSlientMessage(EMMessage message) {
        return message.getBooleanAttribute("em_ignore_notification", false);
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        callListeners.add(listener);
    }

    public void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
        callListeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        callListeners.remove(listener);
    }

    private void notifyCall(final CallState state, final CallError error) {
        post(() -> {
            for (EMCallStateChangeListener listener : callListeners) {
                listener.onCallStateChanged(state, error);
            }
        }, 0);
    }

    public synchronized void makeVideoCall(String username) throws EMServiceNotReadyException {
        if (currentUser == null) {
            throw new EMServiceNotReadyException("not logged in");
        }
        if (callPeer != null) {
            throw new EMServiceNotReadyException("a call is in progress");
        }
        callPeer = username;
        callIncoming = false;
        final int serial = ++callSerial;
        notifyCall(CallState.CONNECTING, null);
        notifyCall(CallState.CONNECTED, null);
        post(() -> {
            synchronized (EMChatManager.this) {
                if (serial != callSerial || callPeer == null) {
                    return;
                }
                callAcceptedAt = System.currentTimeMillis();
                notifyCall(CallState.ACCEPTED, null);
            }
        }, RING_MS);
    }

    public synchronized boolean receiveIncomingCall(String from) {
        if (currentUser == null || callPeer != null) {
            return false;
        }
        callPeer = from;
        callIncoming = true;
        callSerial++;
        final Intent intent = new Intent(getIncomingCallBroadcastAction())
                .putExtra("from", from).putExtra("to", currentUser).putExtra("type", "video");
        post(() -> broadcast(intent, false), 0);
        return true;
    }

    public synchronized void answerCall() throws EMNoActiveCallException, EMNetworkUnconnectedException {
        if (callPeer == null || !callIncoming || callAcceptedAt != 0) {
            throw new EMNoActiveCallException("no incoming call");
        }
        if (currentUser == null) {
            throw new EMNetworkUnconnectedException("not connected");
        }
        callAcceptedAt = System.currentTimeMillis();
        notifyCall(CallState.ACCEPTED, null);
    }

    public synchronized void rejectCall() throws EMNoActiveCallException {
        if (callPeer == null || !callIncoming || callAcceptedAt != 0) {
            throw new EMNoActiveCallException("no incoming call");
        }
        disconnect(null);
    }

    public synchronized void endCall() {
        if (callPeer != null) {
            disconnect(null);
        }
    }

    public synchronized void endCallByPeer(CallError error) {
        if (callPeer != null) {
            disconnect(error);
        }
    }

    private void disconnect(CallError error) {
        callPeer = null;
        callAcceptedAt = 0;
        callSerial++;
        notifyCall(CallState.DISCONNNECTED, error);
    }
}
