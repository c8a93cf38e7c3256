/*
 * Holds an uploaded file and its MD5 string as two public fields.
 */
package im.yifei.seeu.app.model;

import com.avos.avoscloud.AVFile;

public class SmartUpdatePatch {

    public AVFile file;

    public String md5;
}
