/*
 * Runs on the IntentService worker thread: downloads the package named by the "downloadUrl" extra
 * to seeu.apk in the app's external files folder, or the internal one when that is unavailable. It
 * then checks the file against the "md5" extra when one is given and hands it to the system
 * installer. Progress and failures are shown as toasts.
 */
package im.yifei.seeu.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.Md5Utils;

/**
 * 下载新版本安装包，校验md5后交给系统安装
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    private void toast(final String text) {
        // onHandleIntent runs off the main thread, so each toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        // try-with-resources closes both streams even on failure, and finally drops the
        // connection; an existing file of that name is overwritten.
        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int size;
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("downloadUrl");
        String md5 = intent.getStringExtra("md5");
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        File file = new File(dir, "seeu.apk");
        toast("正在后台下载新版本");
        try {
            // Any IOException, including a 20 s connect or read timeout, ends the run after a
            // toast.
            download(url, file);
        } catch (IOException e) {
            toast("下载失败，请稍后再试");
            return;
        }
        // Md5Utils drops leading zeros, so they are dropped from the expected value too.
        if (md5 != null && !md5.replaceFirst("^0+", "").equalsIgnoreCase(Md5Utils.fileMd5(file))) {
            file.delete();
            toast("安装包校验失败");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}
