/*
 * Result of a like upload: a success object or plain failure.
 */
package com.LorvoVia.sdk.callback;

/**
 * 点赞上传结果
 */
public interface Auto_i_goo_boo_post {
	void goo_boo_post_success(Object obj);

	void goo_boo_post_failed();
}
