// Stand-in for an obfuscated SASL DIGEST-MD5 client (com.c.a.a.b_2): RFC 2831 with qop=auth, credentials from the callback handler.
package com.c.a.a;

import org.apache.harmony.javax.security.auth.callback.Callback;
import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.auth.callback.NameCallback;
import org.apache.harmony.javax.security.auth.callback.PasswordCallback;
import org.apache.harmony.javax.security.auth.callback.UnsupportedCallbackException;
import org.apache.harmony.javax.security.sasl.SaslClient;
import org.apache.harmony.javax.security.sasl.SaslException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class b_2 implements SaslClient {
    private static final Pattern DIRECTIVE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,\\s]*)");
    private final String authorizationId;
    private final String digestUri;
    private final String serverName;
    private final CallbackHandler handler;
    private String expectedRspauth;
    private boolean complete;

    private b_2(String authorizationId, String protocol, String serverName, CallbackHandler handler) {
        this.authorizationId = authorizationId;
        this.digestUri = protocol + "/" + serverName;
        this.serverName = serverName;
        this.handler = handler;
    }

    public static SaslClient a(String authorizationId, String protocol, String serverName, Map<String, ?> props,
                               CallbackHandler cbh) {
        return new b_2(authorizationId, protocol, serverName, cbh);
    }

    @Override
    public String getMechanismName() {
        return "DIGEST-MD5";
    }

    @Override
    public boolean hasInitialResponse() {
        return false;
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        Map<String, String> directives = new HashMap<>();
        Matcher m = DIRECTIVE.matcher(new String(challenge, StandardCharsets.UTF_8));
        while (m.find()) directives.put(m.group(1), m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2));
        if (expectedRspauth != null) {
            if (!expectedRspauth.equals(directives.get("rspauth"))) throw new SaslException("DIGEST-MD5: server authentication failed");
            complete = true;
            return new byte[0];
        }
        String nonce = directives.get("nonce");
        // Only the nonce is checked: RFC 2831 requires algorithm=md5-sess and lists qop-options,
        // but this stub sends qop=auth whatever the server offers.
        if (nonce == null) throw new SaslException("DIGEST-MD5: no nonce in the challenge");
        String realm = directives.containsKey("realm") ? directives.get("realm") : serverName;
        NameCallback name = new NameCallback("DIGEST-MD5 authentication id: ");
        PasswordCallback password = new PasswordCallback("DIGEST-MD5 password: ");
        try {
            handler.handle(new Callback[]{name, password});
        } catch (IOException | UnsupportedCallbackException e) {
            throw new SaslException("cannot get the DIGEST-MD5 credentials", e);
        }
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String cnonce = hex(random);
        String nc = "00000001";
        ByteArrayOutputStream a1 = new ByteArrayOutputStream();
        // Username and password are always hashed as UTF-8, while RFC 2831 has them converted to
        // ISO 8859-1 when every character fits that set.
        byte[] userHash = md5((name.getName() + ":" + realm + ":" + new String(password.getPassword())).getBytes(StandardCharsets.UTF_8));
        a1.write(userHash, 0, userHash.length);
        byte[] tail = (":" + nonce + ":" + cnonce + (authorizationId != null ? ":" + authorizationId : "")).getBytes(StandardCharsets.UTF_8);
        a1.write(tail, 0, tail.length);
        String ha1 = hex(md5(a1.toByteArray()));
        String prefix = ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:";
        String response = hex(md5((prefix + hex(md5(("AUTHENTICATE:" + digestUri).getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8)));
        expectedRspauth = hex(md5((prefix + hex(md5((":" + digestUri).getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8)));
        return ("charset=utf-8,username=\"" + name.getName() + "\",realm=\"" + realm + "\",nonce=\"" + nonce
                + "\",nc=" + nc + ",cnonce=\"" + cnonce + "\",digest-uri=\"" + digestUri + "\",response=" + response
                + ",qop=auth" + (authorizationId != null ? ",authzid=\"" + authorizationId + "\"" : "")).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    private static byte[] md5(byte[] data) throws SaslException {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new SaslException("MD5 is not available", e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
