/*
 * Progress, error and completion of a file upload, each given back the caller's pdata object.
 */
package com.LorvoVia.sdk.callback;

/**
 * Auto_HttpClientEx.hc_post_file的上传状态，pdata为调用时传入的对象
 */
public interface Auto_IHttpClientUploadingStatus {
	void hcusUploading(Long l_current_uploaed_bytes, Long l_total_bytes, Object pdata);

	void hcusUploadingError(Object pdata);

	/** s_ok为上传服务器的应答 */
	void hcusUploadingCompleted(String s_ok, Object pdata);
}
