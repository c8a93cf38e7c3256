/*
 * Downloads a hot patch from the patch's URL into the app's private files directory on an
 * AsyncTask worker thread. When the file is saved, it records the path on the patch and reports
 * success or failure through an optional DownloadCallback. The callback field is read only when
 * the download finishes, so setDownloadCallback must be called before download for the caller to
 * be notified.
 */
package im.yifei.seeu.app.common;

import android.content.Context;
import android.os.AsyncTask;

import im.yifei.seeu.app.model.HotPatch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PatchDownloadManager {

    Context context;
    DownloadCallback downloadCallback;

    public PatchDownloadManager(Context context) {
        this.context = context;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void download(HotPatch patch) {
        // Each call builds a fresh task, because an AsyncTask instance can execute only once.
        new CommonDownloadTask(patch).execute();
    }

    private class CommonDownloadTask extends AsyncTask<String, Integer, Long> {

        private String mUrl = null;
        private HotPatch patch;

        public CommonDownloadTask(HotPatch patch) {
            super();
            mUrl = patch.getUrl();
            this.patch = patch;
        }

        @Override
        protected Long doInBackground(String... arg0) {
            try {
                // The file name is the text after the last '/', e.g. ".../p/fix.jar" gives
                // "fix.jar". With no '/', the index -1 + 1 = 0 keeps the whole string.
                String fileName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
                URL url = new URL(mUrl);

                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    input = urlConn.getInputStream();
                    // MODE_PRIVATE replaces any existing file with the same name in the app's
                    // files directory.
                    output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    byte[] buffer = new byte[1024];
                    int inputSize = 0;
                    while ((inputSize = input.read(buffer)) != -1) {
                        output.write(buffer, 0, inputSize);
                    }
                    output.flush();
                } finally {
                    // Nested finally blocks close the output, then the input, then disconnect, and
                    // each step still runs if an earlier close throws.
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                        } finally {
                            urlConn.disconnect();
                        }
                    }
                }
                // The path is set only after the streams close, and success then runs on the
                // worker thread, not the UI thread.
                patch.setPath(context.getFilesDir() + "/" + fileName);
                if(downloadCallback != null) {
                    downloadCallback.success(patch);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(downloadCallback != null) {
                    downloadCallback.fail(e);
                }
            }

            return null;
        }
    }

    public interface DownloadCallback {
        void success(HotPatch patch);
        void fail(Exception e);
    }
}
