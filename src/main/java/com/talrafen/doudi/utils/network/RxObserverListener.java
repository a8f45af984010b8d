package com.talrafen.doudi.utils.network;

import com.talrafen.doudi.utils.baseutil.LogUtil;

/**
 * The answer to one request. For every reply: onSuccess(data) first when the status is "1001"
 * and the reply carries data, then onStatus with the reply's status and message, then
 * onComplete. A failed request or an unreadable reply gets onError alone.
 */
public abstract class RxObserverListener<T> {

    public abstract void onSuccess(T result);

    public abstract void onStatus(ErrorBean errorBean);

    public void onError(Throwable e) {
        LogUtil.log("request failed: " + e);
    }

    public void onComplete() {
    }
}
