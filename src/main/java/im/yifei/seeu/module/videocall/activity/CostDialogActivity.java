/*
 * Shows the end-of-call summary of points earned or coins spent. showCostDialog routes calls
 * shorter than ten seconds to a short prompt and the rest to this activity, passing the DialInfo
 * and a type string. onCreate reads them back, and showDialInfo renders the amount and the
 * duration.
 */
package im.yifei.seeu.module.videocall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.videocall.dialog.PromptDialogActivity;
import im.yifei.seeu.module.videocall.model.DialInfo;

public class CostDialogActivity extends BaseActivity {


  public static void showCostDialog(Context context, DialInfo dialInfo, String type) {
    // The duration is endTime minus startTime in milliseconds; for example, 9,500 ms gets the
    // prompt, whose text names coins when type is cost and points otherwise.
    if (dialInfo.endTime.getTime() - dialInfo.startTime.getTime() < 10 * 1000) {
      PromptDialogActivity.show(context, "视频通话结束",
          "计费聊天时长不足10秒，未" + (type.equals("cost") ? "消费U币" : "获得积分"));
    } else {
      Intent intent = new Intent(context, CostDialogActivity.class);
      intent.putExtra("dial", dialInfo);
      intent.putExtra("type", type);
      //注意本行的FLAG设置
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_cost);

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    DialInfo dial = getIntent().getParcelableExtra("dial");
    showDialInfo(dial);
  }

  public void showDialInfo(DialInfo dialInfo) {
    long d = dialInfo.endTime.getTime() - dialInfo.startTime.getTime();
    double costTime = d * 1.0 / (60 * 1000);

    String unit;
    // Under a minute the value becomes whole seconds by long division, so 45,600 ms shows as 45 秒.
    // Otherwise it stays in fractional minutes and the int cast below truncates it: 150,000 ms
    // gives 2.5, shown as 2 分钟.
    if (d < 60 * 1000) {
      costTime = d / 1000;
      unit = "秒";
    } else {
      unit = "分钟";
    }
    TextView costubTV = (TextView) findViewById(R.id.tv_costub);
    TextView chatTimeTV = (TextView) findViewById(R.id.chat_time);
    String earnStr;
    String costTypeUnit;
    // Only the exact type earn selects the earned-points wording; any other value shows coins
    // spent.
    if (getIntent().getStringExtra("type").equals("earn")) {
      earnStr = "赚取";
      costTypeUnit = "积分";
    } else {
      earnStr = "消费";
      costTypeUnit = "U币";
    }
    costubTV.setText(Html.fromHtml(
        String.format("聊天%s <big><font color=\"#fabe00\">%d</font></big> %s", earnStr,
            dialInfo.cost, costTypeUnit)));
    chatTimeTV.setText(Html.fromHtml(
        String.format("聊天时长 <font color=\"#f53969\">%s</font> %s",
            (int) costTime, unit)));
  }
}
