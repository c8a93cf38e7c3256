package im.yifei.seeu.bean;

import java.io.Serializable;

/**
 * The login account that SeeUPreferences stores as an object file.
 */
public class LoginAccount implements Serializable {
}
