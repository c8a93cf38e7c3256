/*
 * Shows the bill after a video call. When the dialog is created, it reports the end of the dial
 * identified by diaId to the server. The DialInfo sent back fills in the charged U coins and the
 * call length. setDiaId must be called before the dialog is shown, because onCreate sends the
 * request with whatever id is set at that moment. The back view only dismisses the dialog.
 */
package im.yifei.seeu.module.videocall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiPost;
import im.yifei.seeu.module.videocall.model.DialInfo;

import java.util.HashMap;

public class CostDialog extends Dialog {
    String diaId;
    HashMap data;
    public CostDialog(Context context) {
        super(context, R.style.mydialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cost);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The request is asynchronous, so the text views keep their layout content until
        // onResponse calls update. On error, only a log line is written and the dialog stays as it
        // is.
        SeeUApiPost.dialEnd(diaId,new AVOnApiCallBackListener<DialInfo>(){
            @Override
            public void onResponse(DialInfo result) {
                LogUtils.e("dialEnd 成功");
                update(result);
            }
            @Override
            public void onError(AVException error) {
                LogUtils.e(error);
            }
        });
    }
    /**
     * Both setters return this so they can be chained on a new instance before showing it.
     */
    public CostDialog setData(HashMap data){
        this.data = data;
        return this;
    }
    public CostDialog setDiaId(String diaId){
        this.diaId = diaId;
        return this;
    }
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }
    public void update(DialInfo data){
        // Call length is the gap between the server's start and end times. For example, 150000 ms
        // gives 2.5 minutes, and with recipientChatPoints of 10 the price is 25.0.
        long differ = data.endTime.getTime() - data.startTime.getTime();//毫秒
        double time = differ * 1.0 / 60000.0;//分钟
        double price = time * data.recipientChatPoints;

        TextView mCostUb = (TextView) findViewById(R.id.tv_costub);
        TextView mChatTime = (TextView) findViewById(R.id.chat_time);
        // The int casts cut both values to whole numbers instead of rounding, so 2.5 minutes at 10
        // points shows 25 U coins and 2 minutes.
        mCostUb.setText(Html.fromHtml(String.format("聊天计费 <big><font color=\"#fabe00\">%d</font></big> U币",(int)price )));
        mChatTime.setText(Html.fromHtml(String.format("聊天时长 <font color=\"#f53969\">%s</font> 分钟",(int)time)));
    }

}
