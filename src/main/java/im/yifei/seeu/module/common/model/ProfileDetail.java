/*
 * Plain data holder: a title, a summary and a nested type holding only a city.
 */
package im.yifei.seeu.module.common.model;

public class ProfileDetail {
    public String title;
    public Location author;
    public String summary;

    public static class Location {
        public String city;
    }
}
