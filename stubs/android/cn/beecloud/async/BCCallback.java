// Stand-in for BeeCloud's BCCallback (BeeCloud SDK is not served by any registry).
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
