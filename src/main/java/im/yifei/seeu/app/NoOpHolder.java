/*
 * Declares an empty public class with no members.
 */
package im.yifei.seeu.app;

public class NoOpHolder {}
