/*
 * Shows the stored invite messages in a list and reloads them when a screen it opened returns OK
 * or when any StringHolder event arrives over EventBus. The first load is delayed by 100 ms behind
 * a loading indicator. An item's action opens AddFriendActivity with that invite's id. On entry
 * the screen resets the new-friend read marker and sets RESULT_OK, so the caller always gets an OK
 * result for request code 110.
 */
package im.yifei.seeu.module.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.module.common.activity.AddFriendActivity;
import im.yifei.seeu.module.user.adapter.InviteMessageAdapter;
import im.yifei.seeu.module.user.model.InviteMessage;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsMsgActivity extends BaseActivity {

    ListView listView;

    /**
     * The adapter is given this same list instance in onCreate. loadMessages clears and refills it
     * in place rather than replacing it, so the adapter keeps reading current data.
     */
    List<InviteMessage> messages = new ArrayList<>();
    InviteMessageAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, NewFriendsMsgActivity.class), 110);
    }

    /**
     * Must only run after onCreate has built the adapter. Before that the field is still null.
     */
    public void loadMessages() {
        messages.clear();
        messages.addAll(InviteMessage.getAll());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            loadMessages();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_msg);
        adapter = new InviteMessageAdapter(NewFriendsMsgActivity.this, messages);
        listView = (ListView) findViewById(R.id.listView);

        listView.setAdapter(adapter);
        showLoading();
        // new Handler() is created on the main thread in onCreate, so the first fill runs there
        // 100 ms later, after the loading indicator is already showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessages();
                dismissLoading();
            }
        }, 100);

        InviteMessageAdapter.InviteActionListener listener = new InviteMessageAdapter.InviteActionListener() {
            @Override
            public void onItemAction(final InviteMessage info) {
                Intent intent = new Intent(NewFriendsMsgActivity.this, AddFriendActivity.class);
                intent.putExtra("inviteId", info.getId());
                startActivityForResult(intent, 110);
            }
        };

        adapter.setActionListener(listener);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PrefsHelper.resetNewFriendRead(this);

        // The result is set up front, so even an immediate back press reports RESULT_OK to the
        // caller.
        setResult(RESULT_OK);

        // Registered last, after the adapter exists, so an incoming event can safely call
        // loadMessages.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register at the end of onCreate, so the bus no longer holds this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Any StringHolder posted on the default bus, whatever its text, triggers this handler. The
     * nickname and signature screens post one after a successful save, which reloads the list and
     * resets the read marker again.
     */
    public void onEvent(StringHolder holder) {
        loadMessages();
        PrefsHelper.resetNewFriendRead(this);
    }
}
