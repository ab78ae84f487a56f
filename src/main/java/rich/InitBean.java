/*
 * Holds plain public fields for the init reply. Each infoList entry carries an app id, secret, RSA
 * key and service type.
 */
package rich;

import java.util.List;

/**
 * 初始化接口返回的数据
 */
public class InitBean {

    public String status;
    public String msg;
    public List<AppInfo> infoList;

    /**
     * 运营商应用信息
     */
    public static class AppInfo {
        public String appId;
        public String appSecret;
        public String rsaKey;
        public int serviceType;
    }
}
