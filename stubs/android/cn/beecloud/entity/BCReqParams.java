// Stand-in for BeeCloud's BCReqParams (BeeCloud SDK is not served by any registry).
package cn.beecloud.entity;

public class BCReqParams {
    public enum BCChannelTypes {
        ALI_APP, WX_APP, UN_APP, BD
    }
}
