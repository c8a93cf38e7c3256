/*
 * Follows the target user by handing target and callback unchanged to CloudApi3.follow.
 */
package im.yifei.seeu.config.api;

public class FriendApi {
    public static void follow(String target, ApiCallback<String> callback) {
        CloudApi3.follow(target, callback);
    }
}
