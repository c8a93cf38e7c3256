// Stand-in for the Easemob SDK 2.x: image message body.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(File image) {
        super(image);
    }
}
