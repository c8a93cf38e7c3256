// Stand-in for Harmony's javax.security.auth.callback.PasswordCallback.
package org.apache.harmony.javax.security.auth.callback;

public class PasswordCallback implements Callback {
    private final String prompt;
    private char[] password;

    public PasswordCallback(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        // Keeps the caller's array; library copies it.
        this.password = password;
    }
}
