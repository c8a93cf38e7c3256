// Stand-in for Harmony's javax.security.sasl.SaslClientFactory.
package org.apache.harmony.javax.security.sasl;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;

import java.util.Map;

public interface SaslClientFactory {
    SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol, String serverName,
                                Map<String, ?> props, CallbackHandler cbh) throws SaslException;

    String[] getMechanismNames(Map<String, ?> props);
}
