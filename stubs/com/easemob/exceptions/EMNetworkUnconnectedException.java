// Stand-in for the Easemob SDK 2.x exception of the same name.
package com.easemob.exceptions;

public class EMNetworkUnconnectedException extends EaseMobException {
    public EMNetworkUnconnectedException(String message) {
        super(message);
    }
}
