/*
 * Saves and loads one Java-serialized object per file in the app's private files directory.
 * getBaseObject returns what storeBaseObject last wrote under the same name, or null when the file
 * is missing or cannot be read. Errors never reach the caller: a missing file is silent, and other
 * I/O or class errors print a stack trace.
 */
package im.yifei.seeu.app;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BasePreferences {

    private static final String TAG = "BasePreferences";
    private static final boolean DEBUG = false;

    public static Object getBaseObject(Context context, String filePath) {
        Object object = null;
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = context.getApplicationContext().openFileInput(filePath);
            in = new ObjectInputStream(fis);
            // The result is returned as a plain Object, and the caller casts it. If the stored
            // class cannot be found, the method returns null.
            object = in.readObject();
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally {
            // Closing the ObjectInputStream also closes fis. fis is closed on its own only when
            // the ObjectInputStream constructor failed, e.g. on an empty file.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return object;
    }

    public static void storeBaseObject(Context context, Object bean, String filePath) {
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier contents, so each store overwrites the previous
            // object.
            FileOutputStream fos = context.openFileOutput(filePath,
                    Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            // bean must be Serializable. Otherwise a NotSerializableException, which is an
            // IOException, is caught and printed.
            out.writeObject(bean);
            fos.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing out also closes fos.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
