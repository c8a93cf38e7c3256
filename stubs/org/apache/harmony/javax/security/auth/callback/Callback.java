// Stand-in for Harmony's javax.security.auth.callback.Callback (as repackaged for Android XMPP clients).
package org.apache.harmony.javax.security.auth.callback;

public interface Callback {
}
