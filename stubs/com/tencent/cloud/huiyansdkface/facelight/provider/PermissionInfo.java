// Stand-in for the face verification SDK's permission list (SDK not served): the runtime
// permissions a face mode needs, each with the texts shown when it is missing.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionInfo {
    public final Map<String, PermissionTip> permissions = new LinkedHashMap<>();

    public void addPermission(String permission, PermissionTip tip) {
        permissions.put(permission, tip);
    }

    public static class PermissionTip {
        public String openTip;
        public String tip;
        public String setupTip;
        public String deniedReason;

        public PermissionTip(String openTip, String tip, String setupTip, String deniedReason) {
            this.openTip = openTip;
            this.tip = tip;
            this.setupTip = setupTip;
            this.deniedReason = deniedReason;
        }
    }
}
