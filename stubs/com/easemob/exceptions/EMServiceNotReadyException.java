// Stand-in for the Easemob SDK 2.x exception of the same name.
package com.easemob.exceptions;

public class EMServiceNotReadyException extends EaseMobException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
