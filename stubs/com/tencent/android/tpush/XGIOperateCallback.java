// Stand-in for the push SDK's callback (com.tencent.android.tpush): no push server runs here.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
