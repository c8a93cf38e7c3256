// Stand-in for the Alibaba media SDK's UploadTask: bytes sent so far and in all.
package com.alibaba.sdk.android.media.upload;

public class UploadTask {
    private final long current;
    private final long total;

    public UploadTask(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }
}
