// Stand-in for the Alibaba media upload service: stores the file on the app's back end (a file named by its alias, with the folder in its metaData "dir", so the back end can serve its URL), reporting on the main thread.
package com.alibaba.sdk.android.media;

import android.content.Context;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MediaService {

    public MediaService(Context context) {
    }

    public void upload(final File file, final String namespace, final UploadOptions options, final UploadListener listener) {
        final long total = file.length();
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            listener.onUploadFailed(new UploadTask(0, total), new FailReason(e.getMessage()));
            return;
        }
        AVFile media = new AVFile(options.getAliases() != null ? options.getAliases() : file.getName(), data);
        media.addMetaData("namespace", namespace);
        media.addMetaData("dir", options.getDir());
        media.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    listener.onUploadComplete(new UploadTask(total, total));
                } else {
                    listener.onUploadFailed(new UploadTask(0, total), new FailReason(e.getMessage()));
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer percent) {
                listener.onUploading(new UploadTask(total * percent / 100, total));
            }
        });
    }
}
