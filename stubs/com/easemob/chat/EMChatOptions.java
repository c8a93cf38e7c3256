// Stand-in for the Easemob SDK 2.x: chat options.
package com.easemob.chat;

public class EMChatOptions {
    boolean notificationEnable = true;
    boolean noticeBySound = true;
    boolean noticedByVibrate = true;
    boolean useSpeaker = true;

    /**
     * Only stored; this stub never shows a notification, unlike the SDK's own notifier.
     */
    public void setNotificationEnable(boolean enable) {
        notificationEnable = enable;
    }

    public void setNoticeBySound(boolean bySound) {
        noticeBySound = bySound;
    }

    public void setNoticedByVibrate(boolean byVibrate) {
        noticedByVibrate = byVibrate;
    }

    public void setUseSpeaker(boolean useSpeaker) {
        this.useSpeaker = useSpeaker;
    }

    public boolean getUseSpeaker() {
        return useSpeaker;
    }
}
