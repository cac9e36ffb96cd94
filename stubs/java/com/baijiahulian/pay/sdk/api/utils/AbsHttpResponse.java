// Stand-in for the pay SDK's request callback.
package com.baijiahulian.pay.sdk.api.utils;

import android.support.annotation.NonNull;

public abstract class AbsHttpResponse<T> {

    public abstract void onSuccess(@NonNull T result, int requestCode);

    public abstract void onFailed(@NonNull HttpResponseError error, int requestCode);
}
