/*
 * Creates a SASL client for the first mechanism in the caller's list that it supports. PLAIN goes
 * to Qpid's PlainSaslClient; DIGEST-MD5 and EXTERNAL go to factory methods in other classes. A
 * list with none of the three returns null. getMechanismNames reports the same three names
 * whatever props hold.
 */
package de.melrodex;

import com.c.a.a.b_2;
import com.c.a.a.d;

import java.util.Map;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.sasl.SaslClient;
import org.apache.harmony.javax.security.sasl.SaslClientFactory;
import org.apache.harmony.javax.security.sasl.SaslException;
import org.apache.qpid.management.common.sasl.PlainSaslClient;

public class MultiSaslClientFactory implements SaslClientFactory {

	@Override
	public SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol, String serverName,
			Map<String, ?> props, CallbackHandler cbh) throws SaslException {
		SaslClient sc = null;
		// The caller's order wins: for {"EXTERNAL", "PLAIN"} the EXTERNAL client is returned.
		for (String mechanism : mechanisms) {
			if("PLAIN".equals(mechanism)) {
				return new PlainSaslClient(authorizationId, cbh);
			} else if("DIGEST-MD5".equals(mechanism)) {
				return b_2.a(authorizationId, protocol, serverName, props, cbh);
			} else if("EXTERNAL".equals(mechanism)) {
				return d.a(authorizationId, protocol, serverName, props, cbh);
			}
		}
		return sc;
	}

	@Override
	public String[] getMechanismNames(Map<String, ?> props) {
		return new String[] {"PLAIN","DIGEST-MD5", "EXTERNAL"};
	}
}
