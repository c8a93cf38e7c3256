// Stand-in for Harmony's javax.security.sasl.SaslException.
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

/**
 * Unlike the library class, this stub has no no-argument constructor.
 */
public class SaslException extends IOException {
    public SaslException(String message) {
        super(message);
    }

    public SaslException(String message, Throwable cause) {
        super(message, cause);
    }
}
