// Stand-in for Harmony's javax.security.auth.callback.CallbackHandler.
package org.apache.harmony.javax.security.auth.callback;

import java.io.IOException;

public interface CallbackHandler {
    void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException;
}
