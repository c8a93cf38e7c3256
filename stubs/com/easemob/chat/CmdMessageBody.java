// Stand-in for the Easemob SDK 2.x: body of a command (CMD) message.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
