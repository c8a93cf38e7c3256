// Stand-in for the Easemob SDK 2.x: voice message body (length in seconds).
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
    final int length;

    public VoiceMessageBody(File voice, int length) {
        super(voice);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
