/*
 * Shows a single system announcement full screen: start packs the text into an Intent extra and
 * launches the activity, and onCreate reads that extra back into a reused dialog layout whose back
 * control closes it.
 */
package im.yifei.seeu.module.easemob.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

public class AnnounceActivity extends BaseActivity {
    public static void start(Context context, String content){
        Intent intent = new Intent(context, AnnounceActivity.class);
        intent.putExtra("content", content);

        // The cast succeeds only when context is an Activity; any other context, such as an
        // Application or Service, needs FLAG_ACTIVITY_NEW_TASK, because Android refuses to start
        // an activity from outside an Activity without a task.
        boolean isActivity = false;
        try{
            // 不是Activity时强转抛出异常
            Activity activity = (Activity) context;
            isActivity = true;
        }catch (Exception e){
        }
        if(isActivity){
            context.startActivity(intent);
        }
        else{
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cost);

        findViewById(R.id.icon).setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_costub);
        TextView tvContent = (TextView) findViewById(R.id.chat_time);
        tvTitle.setText("系统公告");
        // The key must match the "content" extra written in start; a missing extra leaves the text
        // view empty.
        tvContent.setText(getIntent().getStringExtra("content"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
