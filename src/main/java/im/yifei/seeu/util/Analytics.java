/*
 * Static hooks for tracking events, errors and screens by string arguments, so callers need no
 * instance or setup before calling them.
 */
package im.yifei.seeu.util;

// These methods intentionally do nothing.
public class Analytics {
    public static void trackEvent(String category, String action) {
    }

    public static void trackError(String description, String unhandledException) {
    }

    public static void trackScreen(String screenName, String informUsername) {
    }
}
