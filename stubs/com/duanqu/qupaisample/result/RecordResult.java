// Stand-in for the Qupai sample app's RecordResult: reads the recorder's result intent.
package com.duanqu.qupaisample.result;

import android.content.Intent;

import com.duanqu.qupai.sdk.android.RecordPageActivity;

public class RecordResult {
    private final Intent data;

    public RecordResult(Intent data) {
        this.data = data;
    }

    public String getPath() {
        return data.getStringExtra(RecordPageActivity.PATH);
    }

    public String[] getThumbnail() {
        return data.getStringArrayExtra(RecordPageActivity.THUMBNAILS);
    }
}
