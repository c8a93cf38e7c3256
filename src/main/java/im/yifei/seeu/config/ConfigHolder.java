/*
 * Holds a single process-wide mutable string in a public static field.
 */
package im.yifei.seeu.config;

public class ConfigHolder {
   public static String value;
}
