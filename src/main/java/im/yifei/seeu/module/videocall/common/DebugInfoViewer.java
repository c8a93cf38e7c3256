/*
 * Keeps a newest-first list of up to MAX_COUNT timestamped debug lines in static state. On every
 * print it redraws one TextView with the whole list and also logs the line at error level. Until
 * init is called, and after close, print ignores its input entirely.
 */
package im.yifei.seeu.module.videocall.common;

import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class DebugInfoViewer {

    private static TextView textView;
    private static LinkedList<String> list = new LinkedList<>();

    private static final int MAX_COUNT = 25;

    public static void init(TextView textView) {
        DebugInfoViewer.textView = textView;
        DebugInfoViewer.textView.setLines(MAX_COUNT);
    }

    public static void print(String s) {
        if (textView != null) {
            // limit to MAX_COUNT
            if (list.size() >= MAX_COUNT) {
                // New lines go in at index 0, so removing the last element drops the oldest line
                // and keeps the list at 25 or fewer.
                list.remove(list.size() - 1);
            }
            // Only minutes and seconds, so stamps repeat each hour.
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
            String head = String.format("[%s] ", sdf.format(new Date()));
            String result = String.format("%s%s", head, s);
            LogUtils.e(result);
            list.add(0, result);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i != list.size() - 1) {
                    sb.append("\n");
                }
            }
            textView.setText(sb.toString());
        }
    }

    public static void clear() {
        if (textView != null) {
            textView.setText("");
        }
        list.clear();
    }

    public static void close() {
        clear();
        textView = null;
    }

}
