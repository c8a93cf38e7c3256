/*
 * Plain dialog warning that less than one minute of video call time remains, with the number shown
 * in the highlight colour.
 */
package im.yifei.seeu.module.videocall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import im.yifei.seeu.R;

public class LessOneDialog extends Dialog {

    public LessOneDialog(Context context) {
        super(context, R.style.mydialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_call_less_one_min);
        TextView mContent = (TextView) findViewById(R.id.content);
        // The count is fixed at 1 and wrapped in a font tag, which Html.fromHtml turns into
        // coloured text.
        mContent.setText(Html.fromHtml("你剩下的视频时间不足<font color='#f53969'> " + 1 + " </font>分钟哦"));
    }
}
