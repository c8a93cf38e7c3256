/*
 * Logs the signed-in app user into the Easemob chat service and reports the outcome through a
 * LoginCallback. login2 is the entry point: it uses a cached chat username if one exists,
 * otherwise it fetches the current user record in the background. From that record it takes the
 * linked "EMChat" object, then falls back to the "emchatId" field. loginEmChat then calls the chat
 * SDK login. currentUsername and loggedIn are shared by these asynchronous callbacks, and the
 * callback should be registered with setCallback before login2 so that results are delivered.
 */
package im.yifei.seeu.module.common;

import android.app.Activity;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import util.ToastUtils;

public class ChatLoginManager {
    Activity activity;
    LoginCallback callback;
    /**
     * Set at the start of every loginEmChat call, even one that later fails, so later login2 calls
     * skip the user fetch and retry with this name.
     */
    String currentUsername;
    /**
     * Becomes true only in the SDK success callback and false on its error callback; it starts
     * false and may lag while a login is in flight.
     */
    boolean loggedIn = false;

    public ChatLoginManager(Activity activity) {
        this.activity = activity;
    }

    private void handleFetchError(AVException e) {
        // Error code 211 logs the user out, opens LoginNotActivity with a slide transition and
        // finishes the current activity, and no callback fires; any other code is logged and
        // reported as a login failure.
        if (e.getCode() == 211) {
            User.logOut();
            LoginNotActivity.start(activity);
            activity.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
            activity.finish();
        } else {
            LogUtils.b(e);
            if (callback != null) {
                callback.onLoginFailed();
            }
        }
    }

    private void queryEmChat(String objectId) {
        AVQuery<AVObject> query = new AVQuery<AVObject>("EMChat");
        query.getInBackground(objectId, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    AVUser avUser = AVUser.getCurrentUser();
                    // Copies the linked chat object's username onto the user's emchatId field and
                    // saves it without waiting, then logs in with the same name.
                    avUser.put("emchatId", avObject.getString("username"));
                    avUser.saveInBackground();
                    loginEmChat(avObject.getString("username"));
                } else {
                    ToastUtils.showError(e);
                    if (callback != null) {
                        callback.onLoginFailed();
                    }
                }
            }
        });
    }

    private void loginEmChat(String emchatId) {
        currentUsername = emchatId;
        // The chat username is passed as both the account name and the password.
        EMChatManager.getInstance().login(currentUsername, currentUsername, new EMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtils.b("" + s);
                // The failure callback runs directly inside the SDK callback, while success is
                // posted to the UI thread below.
                loggedIn = false;
                if (callback != null) {
                    callback.onLoginFailed();
                }
            }

            @Override
            public void onProgress(int i, String s) {
                LogUtils.b(i);
            }

            @Override
            public void onSuccess() {
                LogUtils.b("");
                loggedIn = true;
                // The SDK success callback is handed to the activity's UI thread so the listener
                // can touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                    }
                });
            }
        });
    }

    public void login2() {
        User currentUser = User.getCurrentUser();
        // With no current user this returns silently and neither callback method is invoked.
        if (currentUser != null) {
            if (currentUsername != null) {
                loginEmChat(currentUsername);
            } else {
                currentUser.fetchInBackground(new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        if (e != null) {
                            handleFetchError(e);
                        } else {
                            // A linked emchat object takes precedence over the emchatId field, so
                            // a user with both goes through queryEmChat.
                            AVObject emchat = User.getCurrentUser().getAVObject("emchat");
                            if (emchat == null) {
                                String emchatId = User.getCurrentUser().getString("emchatId");
                                if (emchatId != null) {
                                    loginEmChat(emchatId);
                                } else {
                                    //回调，无法登录
                                    if (callback != null) {
                                        callback.onLoginFailed();
                                    }
                                }
                            } else {
                                String id = emchat.getObjectId();
                                queryEmChat(id);
                            }
                        }
                    }
                });
            }
        }
    }

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed();
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
