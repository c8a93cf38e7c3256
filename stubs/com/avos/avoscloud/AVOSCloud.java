// Stand-in for the LeanCloud Android SDK's AVOSCloud (not served by any registry): sets up leancloud-common for this app.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.avos.avoscloud.internal.AppConfiguration;
import com.avos.avoscloud.internal.InternalCallback;
import com.avos.avoscloud.internal.InternalConfigurationController;
import com.avos.avoscloud.internal.InternalPersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AVOSCloud {
    public static final String SERVER_URL_PROPERTY = "seeu.cloud.url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:18700";

    static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
        AVInstallation.currentInstallation = null;
        // fastjson leaves ASM off on a device; on a desktop JVM its ASM serializers can't reach the SDK's package members
        SerializeConfig.getGlobalInstance().setAsmEnable(false);
        ParserConfig.getGlobalInstance().setAsmEnable(false);
        try {
            // on a device each start is a new process; a host that starts the app again in one JVM needs a fresh set-up
            java.lang.reflect.Field instance = InternalConfigurationController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        new InternalConfigurationController.Builder()
                .setInternalCallback(new MainThreadCallback())
                .setInternalPersistence(new AppPersistence(applicationContext))
                .build();
        AppConfiguration config = InternalConfigurationController.globalInstance().getAppConfiguration();
        config.setApplicationId(applicationId);
        config.setClientKey(clientKey);
        // Every service gets the URL from the seeu.cloud.url system property, or localhost:18700
        // when that is unset, whereas the LeanCloud SDK sends its requests to LeanCloud's own
        // hosts for the application id.
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        for (AVOSServices service : AVOSServices.values()) {
            config.configureService(service.toString(), url);
        }
    }

    public static void requestSMSCodeInBackground(String phone, String appName, String op, int ttlMinutes,
                                                  RequestMobileCodeCallback callback) {
        com.avos.avoscloud.internal.InternalSMS.requestSMSCodeInBackground(phone, appName, op, ttlMinutes, callback);
    }

    public static void verifyCodeInBackground(String code, String phone, AVMobilePhoneVerifyCallback callback) {
        com.avos.avoscloud.internal.InternalSMS.verifyCodeInBackground(code, phone, callback);
    }

    private static class MainThreadCallback implements InternalCallback {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public boolean isMainThread() {
            return Looper.myLooper() == Looper.getMainLooper();
        }

        public void internalDoneInMainThread(final AVCallback callback, final Object result, final AVException e) {
            handler.post(() -> AVUtils.callCallback(callback, result, e));
        }

        public void internalDoneInCurrentThread(AVCallback callback, Object result, AVException e) {
            AVUtils.callCallback(callback, result, e);
        }
    }

    private static class AppPersistence implements InternalPersistence {
        private final Context context;
        private AVUser currentUser;

        AppPersistence(Context context) {
            this.context = context;
        }

        private File dir(String name) {
            File dir = new File(context.getFilesDir(), name);
            dir.mkdirs();
            return dir;
        }

        private File userFile() {
            return new File(getPaasDocumentDir(), "currentUser");
        }

        public File getPaasDocumentDir() {
            return dir("paas");
        }

        public File getCacheDir() {
            return context.getCacheDir();
        }

        public File getCommandCacheDir() {
            return dir("commandCache");
        }

        public boolean saveContentToFile(String content, File file) {
            return saveContentToFile(content.getBytes(StandardCharsets.UTF_8), file);
        }

        public boolean saveContentToFile(byte[] content, File file) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        public void saveToDocumentDir(String content, String folder, String fileName) {
            File dir = new File(getPaasDocumentDir(), folder);
            dir.mkdirs();
            saveContentToFile(content, new File(dir, fileName));
        }

        public String getFromDocumentDir(String folder, String fileName) {
            return readContentFromFile(new File(new File(getPaasDocumentDir(), folder), fileName));
        }

        public String readContentFromFile(File file) {
            byte[] bytes = readContentBytesFromFile(file);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }

        public byte[] readContentBytesFromFile(File file) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                return null;
            }
        }

        public void deleteFile(File file) {
            file.delete();
        }

        private SharedPreferences prefs(String zone) {
            return context.getSharedPreferences(zone, Context.MODE_PRIVATE);
        }

        private Object setting(String zone, String key, Object defaultValue) {
            Object value = prefs(zone).getAll().get(key);
            return value == null ? defaultValue : value;
        }

        public void savePersistentSettingBoolean(String zone, String key, Boolean value) {
            prefs(zone).edit().putBoolean(key, value).commit();
        }

        public boolean getPersistentSettingBoolean(String zone, String key) {
            return getPersistentSettingBoolean(zone, key, false);
        }

        public boolean getPersistentSettingBoolean(String zone, String key, Boolean defaultValue) {
            return (Boolean) setting(zone, key, defaultValue);
        }

        public void savePersistentSettingInteger(String zone, String key, Integer value) {
            prefs(zone).edit().putInt(key, value).commit();
        }

        public Integer getPersistentSettingInteger(String zone, String key, Integer defaultValue) {
            return (Integer) setting(zone, key, defaultValue);
        }

        public Long getPersistentSettingLong(String zone, String key, Long defaultValue) {
            return (Long) setting(zone, key, defaultValue);
        }

        public void savePersistentSettingLong(String zone, String key, Long value) {
            prefs(zone).edit().putLong(key, value).commit();
        }

        public void savePersistentSettingString(String zone, String key, String value) {
            prefs(zone).edit().putString(key, value).commit();
        }

        public String getPersistentSettingString(String zone, String key, String defaultValue) {
            return (String) setting(zone, key, defaultValue);
        }

        public void removePersistentSettingString(String zone, String key) {
            prefs(zone).edit().remove(key).commit();
        }

        public String removePersistentSettingString(String zone, String key, String defaultValue) {
            String value = getPersistentSettingString(zone, key, defaultValue);
            removePersistentSettingString(zone, key);
            return value;
        }

        public void removeKeyZonePersistentSettings(String zone) {
            prefs(zone).edit().clear().commit();
        }

        public String getAVFileCachePath() {
            return dir("avfile").getAbsolutePath() + File.separator;
        }

        public File getAVFileCacheFile(String url) {
            return new File(getAVFileCachePath() + AVUtils.md5(url));
        }

        public void cleanAVFileCache(int days) {
            long before = System.currentTimeMillis() - days * 24L * 3600 * 1000;
            for (File file : dir("avfile").listFiles()) {
                if (file.lastModified() < before) file.delete();
            }
        }

        private static void registerUserClass(Class<?> userClass) {
            SerializeConfig.getGlobalInstance().put(userClass, AVObjectSerializer.instance);
            ParserConfig.getGlobalInstance().putDeserializer(userClass, AVObjectDeserializer.instance);
        }

        public synchronized void setCurrentUser(AVUser user, boolean save) {
            currentUser = user;
            if (!save) return;
            if (user == null) {
                userFile().delete();
                return;
            }
            registerUserClass(user.getClass());
            JSONObject json = new JSONObject();
            json.put("class", user.getClass().getName());
            json.put("user", user.toString());
            json.put("sessionToken", user.getSessionToken());
            saveContentToFile(json.toJSONString(), userFile());
        }

        public synchronized <T extends AVUser> T getCurrentUser(Class<T> userClass) {
            if (currentUser == null && userFile().exists()) {
                try {
                    JSONObject json = JSON.parseObject(readContentFromFile(userFile()));
                    registerUserClass(Class.forName(json.getString("class")));
                    currentUser = (AVUser) AVObject.parseAVObject(json.getString("user"));
                    currentUser.setSessionToken(json.getString("sessionToken"));
                } catch (Exception e) {
                    currentUser = null;
                }
            }
            if (currentUser != null && !userClass.isInstance(currentUser)) {
                T user = AVUser.cast(currentUser, userClass);
                if (user == null) return null;
                user.setSessionToken(currentUser.getSessionToken());
                currentUser = user;
            }
            return userClass.cast(currentUser);
        }
    }
}
