// Stand-in for Tencent search SDK's Address2GeoParam (Tencent LBS SDKs are not served by any registry).
package com.tencent.lbssearch.object.param;

public class Address2GeoParam {
    private String address;

    public Address2GeoParam address(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return address;
    }
}
