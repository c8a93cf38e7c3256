// Stand-in for the Easemob SDK 2.x voice recorder, a device: no microphone; stopping writes a small
// AMR file under the app's files dir and reports the recording's length in seconds.
package com.easemob.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecorder {
    private final Handler handler;
    private boolean recording;
    private long startTime;
    private File file;
    private String fileName;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public String startRecording(String appKey, String toChatUsername, Context context) {
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        fileName = toChatUsername + System.currentTimeMillis() + ".amr";
        file = new File(dir, fileName);
        startTime = System.currentTimeMillis();
        recording = true;
        // a silent microphone: the lowest level
        handler.sendEmptyMessage(0);
        return file.getAbsolutePath();
    }

    public boolean isRecording() {
        return recording;
    }

    public void discardRecording() {
        recording = false;
        if (file != null) {
            file.delete();
        }
    }

    public int stopRecoding() throws IOException {
        if (!recording) {
            return 0;
        }
        recording = false;
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (seconds == 0) {
            return 0;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        } finally {
            out.close();
        }
        return seconds;
    }

    public String getVoiceFilePath() {
        return file.getAbsolutePath();
    }

    public String getVoiceFileName(String uid) {
        return fileName;
    }
}
