// Stand-in for the hot-patch loader's PatchResult.
package com.taobao.patch;

public class PatchResult {
    private final boolean success;
    private final String errorInfo;
    private final Throwable throwable;

    public PatchResult(boolean success, String errorInfo, Throwable throwable) {
        this.success = success;
        this.errorInfo = errorInfo;
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public Throwable getThrowbale() {
        return throwable;
    }
}
