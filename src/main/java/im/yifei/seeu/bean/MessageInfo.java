/*
 * Mutable holder for one message: sender, receiver, subject, body, a keyword, a label and a
 * numeric timestamp. Each value sits in a public field that its getter and setter read and write
 * directly, with no checks or conversion.
 */
package im.yifei.seeu.bean;

public class MessageInfo {
    public String sender;
    public String receiver;
    public String subject;
    public String body;
    public String keyword;
    public String label;
    /**
     * Stays 0 until setTimestamp is called; the unit is whatever the caller stores.
     */
    public long timestamp;

    public String getKeyword() {
        return keyword;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
