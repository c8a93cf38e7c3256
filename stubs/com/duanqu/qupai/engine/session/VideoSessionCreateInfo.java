// Stand-in for the Qupai recorder's session settings.
package com.duanqu.qupai.engine.session;

/**
 * Nothing reads these fields here, so the recorder ignores them; the Qupai recorder applies the
 * duration limit, bitrate and watermark.
 */
public class VideoSessionCreateInfo {
    private int outputDurationLimit;
    private int outputVideoBitrate;
    private boolean hasImporter;
    private String waterMarkPath;
    private int waterMarkPosition;
    private boolean hasEditorPage;

    public static class Builder {
        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        public Builder setOutputDurationLimit(int seconds) {
            info.outputDurationLimit = seconds;
            return this;
        }

        public Builder setOutputVideoBitrate(int bitrate) {
            info.outputVideoBitrate = bitrate;
            return this;
        }

        public Builder setHasImporter(boolean hasImporter) {
            info.hasImporter = hasImporter;
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            info.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            info.waterMarkPosition = position;
            return this;
        }

        public Builder setHasEditorPage(boolean hasEditorPage) {
            info.hasEditorPage = hasEditorPage;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}
