/*
 * Turns incoming chat messages into a system notification. initialize must run first: it stores
 * the context, picks Chinese or English texts by the default locale, and fetches the notification,
 * audio and vibrator services. notifyNewMessage drops silent messages, then calls showNotification
 * with a silence flag that is true when the app is in the foreground. showNotification builds the
 * title, ticker and count summary, lets an optional MessageTextProvider override each, and counts
 * senders and messages. It then either posts a lasting notification or posts and cancels a
 * transient one.
 */
package im.yifei.seeu.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;

import im.yifei.seeu.module.easemob.activity.ChatActivity;
import util.CommonUtils;

import java.util.HashSet;
import java.util.Locale;

public class NotificationHelper {

    /**
     * Indices 0 to 5 follow the types TXT, IMAGE, VOICE, LOCATION, VIDEO and FILE. Index 6 is the
     * summary template, with %1 for the sender count and %2 for the message count.
     */
    protected static final String[] englishTexts = {
            "sent a message",
            "sent a picture",
            "sent a voice",
            "sent location message",
            "sent a video",
            "sent a file",
            "%1 contacts sent %2 messages"
    };

    /**
     * Must keep the same order and placeholders as englishTexts, since both are read by index.
     */
    protected static final String[] chineseTexts = {
            "发来一条消息",
            "发来一张图片",
            "发来一段语音",
            "发来位置信息",
            "发来一个视频",
            "发来一个文件",
            "%1个联系人发来%2条消息"
    };

    /**
     * Every non-silent notification reuses this id, so each new one replaces the last. It is also
     * the PendingIntent request code.
     */
    protected static int notificationId = 341;
    /**
     * Id for foreground notifications, which are posted and cancelled at once.
     */
    protected static int groupNotificationId = 365;
    protected Context context;
    protected String packageName;
    protected String[] texts;
    protected AudioManager audioManager;
    protected Vibrator vibrator;
    Ringtone ringtone = null;
    protected NotificationManager notificationManager = null;
    protected MessageTextProvider provider;
    /**
     * Distinct sender ids and the message count feed the summary. They accumulate across calls and
     * grow only on non-silent calls that have shortcutNotification set.
     */
    protected HashSet<String> senderSet = new HashSet<String>();
    protected int messageCount = 0;

    private MessageTextProvider createDefaultProvider() {
        return null;
    }

    /**
     * Returns this so creation and setup can be chained.
     */
    public NotificationHelper initialize(Context context) {
        this.context = context;
        setProvider(createDefaultProvider());
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = this.context.getApplicationInfo().packageName;
        Locale locale = Locale.getDefault();
        // Compares only the language, so every Chinese region gets chineseTexts.
        if (locale.getLanguage().equals("zh")) {
            texts = chineseTexts;
        } else {
            texts = englishTexts;
        }
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        return this;
    }


    /**
     * Synchronized, so callers entering here do not interleave their counter updates.
     */
    public synchronized void notifyNewMessage(EMMessage message) {
        if (EMChatManager.getInstance().isSlientMessage(message)) {
            return;
        }

        // Background messages are non-silent and add to the counters; foreground ones get the
        // transient notification.
        if (!EasyUtils.isAppRunningForeground(context)) {
            EMLog.d("notify", "app is running in backgroud");
            notifyMessage(message, false);
        } else {
            notifyMessage(message, true);
        }
    }

    protected void notifyMessage(EMMessage message, boolean defaultSilence) {
        showNotification(message, defaultSilence, true);
    }

    protected void showNotification(EMMessage message, boolean defaultSilence, boolean shortcutNotification) {
        // Starts from the sender's ownName attribute, or a fixed fallback, then appends a space
        // and the type text. For example, ownName "X" with an image gives "X sent a picture",
        // while other types keep only "X ".
        String contentText = message.getStringAttribute("ownName", "神秘小伙伴");
        String sender = contentText;

        try {

            contentText += " ";
            switch (message.getType()) {
                case TXT:
                    contentText += texts[0];
                    break;
                case IMAGE:
                    contentText += texts[1];
                    break;
                case VOICE:
                    contentText += texts[2];
                    break;
                case LOCATION:
                    contentText += texts[3];
                    break;
                case VIDEO:
                    contentText += texts[4];
                    break;
                case FILE:
                    contentText += texts[5];
                    break;
                default:
                    break;
            }
            String appname = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
            String title = appname;
            // initialize installs createDefaultProvider's result, which is null, so this branch
            // runs only after setProvider. A null from the provider keeps the default.
            if (provider != null) {
                String ticker = provider.getTitle(message);
                sender = provider.getSenderName(message);
                if (ticker != null)
                    contentText = ticker;
                if (sender != null)
                    title = sender;
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(context.getApplicationInfo().icon);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(4);

            Intent intent = null;
            // In the foreground a tap opens the chat screen directly; otherwise it opens the app's
            // launch activity. Both receive the same sender extras below.
            if (CommonUtils.isAppInForeground(context, packageName)) {
                intent = new Intent(context, ChatActivity.class);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }

            intent.putExtra("chatType", 1);
            intent.putExtra("userId", message.getFrom());
            intent.putExtra("oppositeAvatar", message.getStringAttribute("ownAvatar"));
            intent.putExtra("oppositeName", message.getStringAttribute("ownName"));
            intent.putExtra("objectId", message.getStringAttribute("ownObjectId"));
            // FLAG_UPDATE_CURRENT with a fixed request code keeps one PendingIntent and overwrites
            // its extras, so a tap opens the latest sender.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            if (shortcutNotification) {
                if (!defaultSilence) {
                    messageCount++;
                    // senderSet ignores duplicate ids, so repeat messages from one sender raise
                    // only messageCount.
                    senderSet.add(message.getFrom());
                }
            }
            int senderCount = senderSet.size();
            // Example: two senders and five messages give "2 contacts sent 5 messages".
            // replaceFirst fills each placeholder once.
            String tickerString = texts[6].replaceFirst("%1", Integer.toString(senderCount)).replaceFirst("%2", Integer.toString(messageCount));
            if (provider != null) {
                String multiSenderTicker = provider.getText(message, senderCount, messageCount);
                if (multiSenderTicker != null) {
                    tickerString = multiSenderTicker;
                }

                int resId = provider.getIconResId(message);
                // A resource id of 0 keeps the app icon.
                if (resId != 0) {
                    mBuilder.setSmallIcon(resId);
                }
            }
            // The title is the app label unless the provider named a sender. The ticker shows the
            // per-message text and the body shows the count summary.
            mBuilder.setContentTitle(title);
            mBuilder.setTicker(contentText);
            mBuilder.setContentText(tickerString);
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            // Silent notifications are cancelled right after posting; others stay until tapped,
            // because auto-cancel is set.
            if (defaultSilence) {
                notificationManager.notify(groupNotificationId, notification);
                notificationManager.cancel(groupNotificationId);
            } else {
                notificationManager.notify(notificationId, notification);
            }
        } catch (Exception e) {
            // Any exception while building or posting is printed and that notification is skipped.
            // Counters already updated keep their values.
            e.printStackTrace();
        }
    }


    public void setProvider(MessageTextProvider provider) {
        this.provider = provider;
    }


    /**
     * Lets callers replace the generated texts and the icon. Returning null, or 0 for the icon,
     * keeps the default.
     */
    public interface MessageTextProvider {

        String getTitle(EMMessage message);

        String getText(EMMessage message, int senderCount, int messageCount);

        String getSenderName(EMMessage message);

        int getIconResId(EMMessage message);

    }


}
