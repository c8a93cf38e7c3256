/*
 * Lists stored system announcements: onCreate loads them all with SystemAnnounce.getAll, hands
 * that list to RecordAdapter and attaches the adapter to the list view. The adapter reads the same
 * announces field to compare each row's date with the row above, so that field must stay the list
 * the adapter shows. start and the back button pair slide-in and slide-out transition animations.
 */
package im.yifei.seeu.module.easemob.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.a_2;
import cn.bingoogolapple.androidcommon.adapter.j;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import util.DateUtils2;
import im.yifei.seeu.module.easemob.domain.SystemAnnounce;

import java.util.ArrayList;
import java.util.List;

public class SystemAnnounceRecordActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private ImageView backButton;
    List<SystemAnnounce> announces = new ArrayList<>();
    private ListView listView;
    private int pageIndex = 1;

    /**
     * context must be an Activity, since the cast needed for the transition animation fails
     * otherwise.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, SystemAnnounceRecordActivity.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private void initViews() {
        // 返回键
        backButton = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView)findViewById(R.id.lv_video_record);

        // 设置监听
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 点击返回键
            case R.id.iv_back:
                finish();
                // Called right after finish so the exit slides the opposite way to the entry
                // animation set in start.
                overridePendingTransition(R.anim.normal_in_from_left,R.anim.normal_out_to_right);
                break;
        }
    }
RecordAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_noanswer_record);
        initViews();
        adapter = new RecordAdapter(this, R.layout.list_announce_record_item);
        announces = SystemAnnounce.getAll();
        adapter.a(announces);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    class RecordAdapter extends a_2<SystemAnnounce> {
        public RecordAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }


        @Override
        protected void a(j helper, int position, SystemAnnounce model) {
            helper.a(R.id.list_video_record_item, model.content);

            // Minutes between the row above and this one; the default of 10 is above the 5-minute
            // cutoff, so the first row always shows its time. Example: above at 10:07 and this at
            // 10:00 gives 7 and the time shows; above at 10:03 gives 3 and it is hidden. Integer
            // division truncates, so 5 min 59 s counts as 5.
            long nextSub = 10l;
            if(position - 1 >= 0) nextSub = (announces.get(position - 1).mDate.getTime() - model.mDate.getTime()) / (1000 * 60);
            TextView time = (TextView) helper.c(R.id.time);
            time.setText(DateUtils2.formatSmart(model.mDate));
            if(nextSub <= 5) { // 5分钟之内的，且要跳过第一个
                time.setVisibility(View.GONE);
            }else{
                time.setVisibility(View.VISIBLE);
            }
        }
    }
}
