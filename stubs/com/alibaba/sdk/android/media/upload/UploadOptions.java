// Stand-in for the Alibaba media SDK's UploadOptions: target folder and stored name.
package com.alibaba.sdk.android.media.upload;

public class UploadOptions {
    private String dir = "";
    private String aliases;

    public String getDir() {
        return dir;
    }

    public String getAliases() {
        return aliases;
    }

    public static class Builder {
        private final UploadOptions options = new UploadOptions();

        public Builder dir(String dir) {
            options.dir = dir;
            return this;
        }

        public Builder aliases(String aliases) {
            options.aliases = aliases;
            return this;
        }

        public UploadOptions build() {
            return options;
        }
    }
}
