/* Stand-in for the player SDK's request callback (the SDK is served by no registry). */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
