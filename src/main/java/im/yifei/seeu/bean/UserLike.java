/*
 * Holds like totals and rank positions for one user over four periods, all stored as strings: the
 * whole year (named all), the season or quarter, the month and the week, plus an update time. The
 * RANK_TYPE constants name these periods, and RANK_TYPE_YEAR has the value all, which matches the
 * all_ prefix of the fields. Every field has a plain getter and setter, so any arithmetic on the
 * counts needs the strings parsed first.
 */
package im.yifei.seeu.bean;

public class UserLike {

    // 排行榜类型
    public static final String RANK_TYPE_YEAR = "all";
    public static final String RANK_TYPE_QUARTER = "quarter";
    public static final String RANK_TYPE_MONTH = "month";
    public static final String RANK_TYPE_WEEK = "week";

    private String user_id;
    /**
     * Counts are strings, so a missing value is null rather than zero, and comparing them as text
     * puts "9" after "10".
     */
    private String all_liked;
    private String season_liked;
    private String month_liked;
    private String week_liked;
    private String updated_time;

    public String getAll_rank() {
        return all_rank;
    }

    public void setAll_rank(String all_rank) {
        this.all_rank = all_rank;
    }

    public String getSeason_rank() {
        return season_rank;
    }

    public void setSeason_rank(String season_rank) {
        this.season_rank = season_rank;
    }

    public String getMonth_rank() {
        return month_rank;
    }

    public void setMonth_rank(String month_rank) {
        this.month_rank = month_rank;
    }

    public String getWeek_rank() {
        return week_rank;
    }

    public void setWeek_rank(String week_rank) {
        this.week_rank = week_rank;
    }

    /**
     * Rank positions for each period, also strings; the same null and text-ordering rules apply as
     * for the like counts.
     */
    private String all_rank;
    private String season_rank;
    private String month_rank;
    private String week_rank;


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAll_liked() {
        return all_liked;
    }

    public void setAll_liked(String all_liked) {
        this.all_liked = all_liked;
    }

    public String getSeason_liked() {
        return season_liked;
    }

    public void setSeason_liked(String season_liked) {
        this.season_liked = season_liked;
    }

    public String getMonth_liked() {
        return month_liked;
    }

    public void setMonth_liked(String month_liked) {
        this.month_liked = month_liked;
    }

    public String getWeek_liked() {
        return week_liked;
    }

    public void setWeek_liked(String week_liked) {
        this.week_liked = week_liked;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }
}
