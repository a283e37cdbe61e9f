/*
 * Request outcome callback: success passes a response, failure passes error type, code and
 * message.
 */
package com.app.meiye.library.logic;

import com.app.meiye.library.logic.request.RequestUtils;

public interface RequestCallBack<T> {	
	<T>void onRequestSuccess(T response, boolean hasMore);
	void  onRequestFailed(RequestUtils.ErrorType errorType, int code, String errorMsg, boolean hasMore);
}
