// Stand-in for the Easemob SDK 2.x: base of the SDK's checked exceptions.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
