package com.LorvoVia.sdk.callback;

/**
 * Auto_HttpClientEx.hcPost的回调，在主线程调用
 */
public interface Auto_IHttpClientPost {
	/** 服务器返回status为0时的完整应答 */
	void hcpoOk(String strOk);

	/** 服务器返回错误时的完整应答，请求失败时为"" */
	void hcpoError(String errorStr);
}
