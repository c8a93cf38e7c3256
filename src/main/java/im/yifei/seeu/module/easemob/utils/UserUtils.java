/*
 * Holds one static File, photoUrl, shared by every caller of the class.
 */
package im.yifei.seeu.module.easemob.utils;

import java.io.File;

public class UserUtils {

	public static File photoUrl;

}
