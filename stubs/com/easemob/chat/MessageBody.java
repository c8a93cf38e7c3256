// Stand-in for the Easemob SDK 2.x: base of message bodies (Serializable so EMMessage can be parcelled).
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
