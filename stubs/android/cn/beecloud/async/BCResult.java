// Stand-in for BeeCloud's BCResult (BeeCloud SDK is not served by any registry).
package cn.beecloud.async;

public interface BCResult {
}
