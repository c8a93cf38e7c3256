/*
 * Declares an empty marker type with no fields or behaviour of its own.
 */
package im.yifei.seeu.module.video.model;

public class VideoPlaceholder {
}
