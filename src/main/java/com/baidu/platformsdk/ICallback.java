/*
 * Generic callback that receives a result code, its description and typed data.
 */
package com.baidu.platformsdk;

public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T data);
}
