// Stand-in for Tencent search SDK's BaseObject (Tencent LBS SDKs are not served by any registry).
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
