// Stand-in for Harmony's javax.security.sasl.SaslClient (the calls a SASL exchange makes).
package org.apache.harmony.javax.security.sasl;

public interface SaslClient {
    String getMechanismName();

    boolean hasInitialResponse();

    byte[] evaluateChallenge(byte[] challenge) throws SaslException;

    boolean isComplete();
}
