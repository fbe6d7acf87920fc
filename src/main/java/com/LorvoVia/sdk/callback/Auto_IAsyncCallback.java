/*
 * Two-outcome result of an asynchronous request, with the payload or error in obj[0].
 */
package com.LorvoVia.sdk.callback;

/**
 * 异步请求结果：成功时obj[0]为结果，失败时obj[0]为Auto_BeanHttpError
 */
public interface Auto_IAsyncCallback {
	void onSuccess(Object[] obj);

	void onFailure(Object[] obj);
}
