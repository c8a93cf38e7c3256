// Stand-in for the Easemob SDK 2.x: base of bodies that carry a local file.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    private final String localUrl;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
