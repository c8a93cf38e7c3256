// Stand-in for Harmony's javax.security.auth.callback.NameCallback.
package org.apache.harmony.javax.security.auth.callback;

public class NameCallback implements Callback {
    private final String prompt;
    private String name;

    public NameCallback(String prompt) {
        // Null or empty prompts pass; library throws.
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
