/*
 * Simple carrier pairing a message type string with the dial id it concerns.
 */
package im.yifei.seeu.module.videocall.model;

public class VideoMessageEvent {
    public String type;
    public String dialId;
    public VideoMessageEvent(String type,String id){
        this.type = type;
        dialId = id;
    }
}
