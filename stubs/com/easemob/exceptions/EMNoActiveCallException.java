// Stand-in for the Easemob SDK 2.x exception of the same name.
package com.easemob.exceptions;

public class EMNoActiveCallException extends EaseMobException {
    public EMNoActiveCallException(String message) {
        super(message);
    }
}
