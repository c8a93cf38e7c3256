// Stand-in for the Qupai recorder service; the recorder is a device, RecordPageActivity stands in for it.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupaisample.result.RecordResult;

import java.io.File;

public class QupaiService {
    private VideoSessionCreateInfo info;

    public void initRecord(VideoSessionCreateInfo info) {
        this.info = info;
    }

    /** Background tracks are not mixed in by the stand-in recorder. */
    public void addMusic(int id, String name, String path) {
    }

    public void showRecordPage(Activity activity, int requestCode, boolean hasVideoInList, FailureCallback callback) {
        if (info == null) {
            callback.onFailure(-1, "initRecord has not been called");
            return;
        }
        activity.startActivityForResult(new Intent(activity, RecordPageActivity.class), requestCode);
    }

    /** Removes the clip and thumbnails of a recorder result that are still in the draft folder. */
    public void deleteDraft(Context context, Intent data) {
        if (data == null) return;
        RecordResult result = new RecordResult(data);
        String path = result.getPath();
        if (path != null) new File(path).delete();
        String[] thumbnails = result.getThumbnail();
        if (thumbnails != null) {
            for (String thumbnail : thumbnails) new File(thumbnail).delete();
        }
    }
}
