/*
 * Shows status text in one TextView with a priority level. A message replaces the shown one only
 * if its level is at least the current level. hide() resets the level to -1 so the next message of
 * any level shows.
 */
package im.yifei.seeu.module.videocall.common;

import android.view.View;
import android.widget.TextView;

public class VideoCallInfoDisplay {
    // 用Level控制TextView显示的优先级。当重要信息显示时，第一优先级的信息也要等到重要信息隐藏之后才显示。
    // 相等级别以后者为准（用于更新内容）。
    int nowLevel = -1;
    TextView textView;
    public VideoCallInfoDisplay(TextView textView) { this.textView = textView; }
    public void print(String s) {
        print(s, 0);
    }
    public void print(String s, int level) {
        // The view becomes visible even when a lower-level message is rejected.
        textView.setVisibility(View.VISIBLE);
        if (level >= nowLevel) {
            textView.setText(s);
            nowLevel = level;
        }
    }
    public void hide() {
        textView.setVisibility(View.INVISIBLE);
        nowLevel = -1;
    }
}
