// Stand-in for the Easemob SDK 2.x: video message body.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
    final String thumbnailPath;
    final int length;
    final long fileLength;

    public VideoMessageBody(File video, String thumbnailPath, int length, long fileLength) {
        super(video);
        this.thumbnailPath = thumbnailPath;
        this.length = length;
        this.fileLength = fileLength;
    }

    public String getLocalThumb() {
        return thumbnailPath;
    }

    public int getLength() {
        return length;
    }
}
