/*
 * Looks up the relationship Flags for a target user by handing the call unchanged to
 * CloudApi2.getRelationship.
 */
package im.yifei.seeu.config.api;

import im.yifei.seeu.config.counter.Flags;

public class RelationApi {
    public static void getRelationship(String target, ApiCallback<Flags> callback) {
        CloudApi2.getRelationship(target, callback);
    }
}
