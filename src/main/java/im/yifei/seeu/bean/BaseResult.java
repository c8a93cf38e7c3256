/*
 * Declares an empty class with no fields or methods.
 */
package im.yifei.seeu.bean;

public class BaseResult {
}
