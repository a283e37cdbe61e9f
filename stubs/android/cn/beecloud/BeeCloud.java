// Stand-in for BeeCloud's BeeCloud (BeeCloud SDK is not served by any registry); no account is used.
package cn.beecloud;

public class BeeCloud {
    /**
     * Empty body: BeeCloud's SDK keeps these credentials for its requests, while here they are
     * dropped.
     */
    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
