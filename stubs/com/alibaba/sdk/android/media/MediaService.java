// Stand-in for the Alibaba media upload service: copies the file into the app's files dir, reporting on the main thread.
package com.alibaba.sdk.android.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaService {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public MediaService(Context context) {
        this.context = context;
    }

    public void upload(final File file, final String namespace, final UploadOptions options, final UploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long total = file.length();
                File dir = new File(context.getFilesDir(), "media/" + namespace + "/" + options.getDir());
                File target = new File(dir, options.getAliases() != null ? options.getAliases() : file.getName());
                long sent = 0;
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                    try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[64 * 1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            sent += n;
                            final UploadTask progress = new UploadTask(sent, total);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onUploading(progress);
                                }
                            });
                        }
                    }
                    final UploadTask done = new UploadTask(sent, total);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadComplete(done);
                        }
                    });
                } catch (final IOException e) {
                    final UploadTask failed = new UploadTask(sent, total);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadFailed(failed, new FailReason(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
