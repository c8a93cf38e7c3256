/*
 * Maps the server class Invitation and returns its integer registration, balance and cash fields
 * as decimal strings, so a balance of 15 becomes "15".
 */
package im.yifei.seeu.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Invitation")
public class MyInviteInfo extends AVObject {
    public String getRegistrationText() {
        return getInt("registration")+"";
    }

    public String getBalanceText() {
        return getInt("balance")+"";
    }

    public String getCashText() {
        return getInt("cash")+"";
    }
}
