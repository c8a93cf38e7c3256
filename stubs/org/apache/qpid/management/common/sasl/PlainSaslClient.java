// Stand-in for qpid's PlainSaslClient: SASL PLAIN (RFC 4616), credentials from the callback handler.
package org.apache.qpid.management.common.sasl;

import org.apache.harmony.javax.security.auth.callback.Callback;
import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.auth.callback.NameCallback;
import org.apache.harmony.javax.security.auth.callback.PasswordCallback;
import org.apache.harmony.javax.security.auth.callback.UnsupportedCallbackException;
import org.apache.harmony.javax.security.sasl.SaslClient;
import org.apache.harmony.javax.security.sasl.SaslException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PlainSaslClient implements SaslClient {
    private final String authorizationId;
    private final CallbackHandler handler;
    private boolean complete;

    public PlainSaslClient(String authorizationId, CallbackHandler handler) {
        this.authorizationId = authorizationId;
        this.handler = handler;
    }

    @Override
    public String getMechanismName() {
        return "PLAIN";
    }

    @Override
    public boolean hasInitialResponse() {
        return true;
    }

    /** The initial response: [authzid] NUL user NUL password. */
    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        if (complete) throw new SaslException("PLAIN authentication already completed");
        // This stub asks the callback handler for the name and password only when
        // evaluateChallenge is called, whereas qpid's PlainSaslClient asks for them in its
        // constructor and throws there if either is missing.
        NameCallback name = new NameCallback("PLAIN authentication id: ");
        PasswordCallback password = new PasswordCallback("PLAIN password: ");
        try {
            handler.handle(new Callback[]{name, password});
        } catch (IOException | UnsupportedCallbackException e) {
            throw new SaslException("cannot get the PLAIN credentials", e);
        }
        if (name.getName() == null || password.getPassword() == null) throw new SaslException("no PLAIN credentials");
        complete = true;
        String authzid = authorizationId == null ? "" : authorizationId;
        return (authzid + '\0' + name.getName() + '\0' + new String(password.getPassword())).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
