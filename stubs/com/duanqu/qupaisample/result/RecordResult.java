// Stand-in for the Qupai sample app's RecordResult: reads the recorder's result intent.
package com.duanqu.qupaisample.result;

import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.sdk.android.RecordPageActivity;

public class RecordResult {
    private final Intent data;

    public RecordResult(Intent data) {
        this.data = data;
    }

    public String getPath() {
        Bundle result = data.getBundleExtra(RecordPageActivity.RESULT);
        return result == null ? null : result.getString(RecordPageActivity.PATH);
    }

    public String[] getThumbnail() {
        Bundle result = data.getBundleExtra(RecordPageActivity.RESULT);
        return result == null ? null : result.getStringArray(RecordPageActivity.THUMBNAILS);
    }
}
