// Stand-in for the LeanCloud Android SDK's AVInstallation: this app install's _Installation object, its id kept in the app's files.
package com.avos.avoscloud;

import com.avos.avoscloud.internal.InternalConfigurationController;
import com.avos.avoscloud.internal.InternalPersistence;

import java.io.File;
import java.util.UUID;

@AVClassName("_Installation")
public class AVInstallation extends AVObject {
    static AVInstallation currentInstallation;

    public AVInstallation() {
        super("_Installation");
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            InternalPersistence persistence = InternalConfigurationController.globalInstance().getInternalPersistence();
            File file = new File(AVOSCloud.applicationContext.getFilesDir(), "installationId");
            String id = persistence.readContentFromFile(file);
            if (id == null) {
                id = UUID.randomUUID().toString();
                persistence.saveContentToFile(id, file);
            }
            currentInstallation = new AVInstallation();
            currentInstallation.put("installationId", id);
            currentInstallation.put("deviceType", "android");
        }
        return currentInstallation;
    }

    public String getInstallationId() {
        return getString("installationId");
    }
}
