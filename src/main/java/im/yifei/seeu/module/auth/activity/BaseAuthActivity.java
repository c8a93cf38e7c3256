/*
 * Shared base for the certification screens, offering a quit flow and a behaviour report, both
 * through cloud functions. Whenever window focus changes, a view with id more, if the layout has
 * one, is set to open a context menu. onCreateContextMenu fills that menu from menu_auth_handle,
 * and onQuitClick leads to quitCertify. Quitting asks for confirmation and sets the certify status
 * to -1 on the server; on success it moves to the authority screen and finishes.
 */
package im.yifei.seeu.module.auth.activity;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.authentication.activity.AuthenticatiuonAuthorityActivity;
import im.yifei.seeu.module.common.dialog.DeleteDialog;

import java.util.HashMap;

public class BaseAuthActivity extends BaseActivity {
    protected void reportBehaviour(int behaviour) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userBehaviour", behaviour);
        // No callback is passed, so the result of the report is never checked.
        AVCloud.callFunctionInBackground("UserCertifyBehaviour", params, null);
    }

    public void quitCertify() {
        final DeleteDialog dialog = new DeleteDialog(this, "退出认证，当前的认证进度将清空，是否确定退出？");
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("status", -1);
                AVCloud.callFunctionInBackground("SetUserCertifyStatus", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            showToast("退出认证成功");
                            AuthenticatiuonAuthorityActivity.start(BaseAuthActivity.this);
                            finish();
                        } else {
                            showToast("请求失败，请稍后重试");
                        }
                        // On success the activity is already finishing, so the loading view is
                        // left alone; on failure it is dismissed and the user stays on this
                        // screen.
                        if (!isFinishing())
                            dismissLoading();
                    }
                });
            }
        });
        dialog.show();
    }

    protected void reportViewed() {
        reportBehaviour(1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.menu_auth_handle, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void onQuitClick(MenuItem item) {
        quitCertify();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the listener and registration are set again each time;
        // findViewById returns null on screens without a more view.
        final View more = findViewById(R.id.more);
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openContextMenu(more);
                }
            });
            registerForContextMenu(more);
        }
    }
}
