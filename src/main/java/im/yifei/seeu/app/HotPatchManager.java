/*
 * Applies hot patches through Dexposed. init checks device support, wires the download callback,
 * then fetches the patch list from the server. Each patch with a URL is loaded at once when
 * hotPatch.exists() is true, and is downloaded otherwise; the download callback then loads it.
 * Every load goes through runPatchApk, which also requires an SDK below 21, a non-empty path and
 * hotPatch.isValid(). The download manager is static shared state, and initDownloadManager must
 * run before initPatch because downloadHotPatch uses it.
 */
package im.yifei.seeu.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.taobao.android.dexposed.DexposedBridge;
import com.taobao.patch.PatchMain;
import com.taobao.patch.PatchResult;

import im.yifei.seeu.app.common.PatchDownloadManager;
import im.yifei.seeu.app.model.HotPatch;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;

import java.util.ArrayList;
import java.util.List;

/**
 * 热补丁管理类
 */
public class HotPatchManager {

    private static final String SP_KEY_HOT_PATCH = "hot_patch_path";

    /**
     * Set only by init and false until then, which makes runPatchApk skip loading.
     */
    public static boolean canDexposed = false;

    private static HotPatchManager instance;
    private static PatchDownloadManager patchDownloadManager;

    List<HotPatch> hotPatchList = new ArrayList<>();

    private HotPatchManager() {
    }

    public static HotPatchManager getInstance() {
        if (instance == null) {
            instance = new HotPatchManager();
        }
        return instance;
    }

    public void init() {
        final Context context = SeeUApplication.getInstance();
        canDexposed = DexposedBridge.canDexposed(context);
        if (canDexposed) {
            // The order matters: the manager and its callback must exist before any response
            // reaches downloadHotPatch.
            initDownloadManager(context);
            initPatch(context);
        } else {
            LogUtils.e("不支持Dexposed");
        }
    }

    private void initPatch(final Context context) {
        SeeUApiGet.getHotPatch(new AVOnApiCallBackListener<List<HotPatch>>() {
            @Override
            public void onResponse(List<HotPatch> response) {
                // Responses are appended to hotPatchList and the whole list is walked.
                hotPatchList.addAll(response);
                for (int i = 0; i < hotPatchList.size(); i++) {
                    HotPatch patch = hotPatchList.get(i);
                    downloadHotPatch(context, patch);
                }
            }

            // On error nothing is logged or retried, so no patch is applied in this run.
            @Override
            public void onError(AVException e) {
            }
        });
    }

    private void initDownloadManager(final Context context) {
        patchDownloadManager = new PatchDownloadManager(context);
        patchDownloadManager.setDownloadCallback(new PatchDownloadManager.DownloadCallback() {
            @Override
            public void success(HotPatch download) {
                // A finished download passes the same checks in runPatchApk as a patch that was
                // already present.
                runPatchApk(context, download);
            }

            @Override
            public void fail(Exception e) {
                LogUtils.e(e);
            }
        });
    }

    private void runPatchApk(Context context, HotPatch hotPatch) {
        // API 21 及以上不支持Dexposed
        if (Build.VERSION.SDK_INT < 21 && canDexposed) {
            if (pathIsValid(context, hotPatch.getPath())) {
                if (!hotPatch.isValid()) {
                    LogUtils.e("hot patch is not valid");
                    return;
                }
                try {
                    // A failed load is reported through patchResult, and a thrown exception is
                    // only printed.
                    PatchResult patchResult = PatchMain.load(context, hotPatch.getPath(), null);
                    if (patchResult.isSuccess()) {
                        LogUtils.e("hotPath load apk success.");
                    } else {
                        LogUtils.e("hotPath load apk error.", patchResult.getErrorInfo());
                        patchResult.getThrowbale().printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.d("This device doesn't support dexposed.");
        }
    }

    private void downloadHotPatch(Context context, HotPatch hotPatch) {
        // 本地已有补丁包就直接加载，否则下载
        if (TextUtils.isEmpty(hotPatch.getUrl())) {
            LogUtils.d("downloadUrl is null.");
            return;
        }
        if (hotPatch.exists()) {
            runPatchApk(context, hotPatch);
        } else {
            patchDownloadManager.download(hotPatch);
        }
    }

    private boolean pathIsValid(Context context, String apkPath) {
        // Only emptiness is checked; the file itself is not inspected.
        if (TextUtils.isEmpty(apkPath)) {
            LogUtils.d("apkPath is null.");
            return false;
        } else {
            // 只检测路径，不加载APK
            return true;
        }
    }
}
