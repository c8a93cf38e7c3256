// Stand-in for Harmony's javax.security.auth.callback.UnsupportedCallbackException.
package org.apache.harmony.javax.security.auth.callback;

public class UnsupportedCallbackException extends Exception {
    public UnsupportedCallbackException(Callback callback) {
        // Unlike the library class, this stub uses the callback's text as the message and does not
        // keep the callback.
        super(String.valueOf(callback));
    }
}
