// Stand-in for an obfuscated SASL EXTERNAL client (com.c.a.a.d): the credentials come from the transport; the response is the authzid.
package com.c.a.a;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.sasl.SaslClient;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class d implements SaslClient {
    private final String authorizationId;
    private boolean complete;

    private d(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public static SaslClient a(String authorizationId, String protocol, String serverName, Map<String, ?> props,
                               CallbackHandler cbh) {
        return new d(authorizationId);
    }

    @Override
    public String getMechanismName() {
        return "EXTERNAL";
    }

    @Override
    public boolean hasInitialResponse() {
        return true;
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) {
        complete = true;
        return authorizationId == null ? new byte[0] : authorizationId.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
