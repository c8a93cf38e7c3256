package im.yifei.seeu.bean;

/**
 * A row of SeeUDbMethod's video table: when the chat with a user began and how long it lasted.
 */
public class VideoInfor {
    private String startTime;
    private String durationTime;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }
}
