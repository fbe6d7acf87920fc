/*
 * Shows one announcement: onCreate reads the notice bean from the "notice" extra and copies its
 * title and content into two text views, under a fixed title bar text.
 */
package com.LorvoVia.sdk.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 公告详情：显示intent中"notice"给出的公告标题与内容
 */
public class Auto_NoticeActivity extends Auto_ActionbarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Auto_ResourceUtils.getLayoutResId(this, "auto_notice_activity"));
		// The caller must put an Auto_NoticeBean under "notice"; the cast and both getters below
		// depend on it.
		Auto_NoticeBean notice = (Auto_NoticeBean) getIntent().getSerializableExtra("notice");
		setTitlebarTitle("公告");
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_notice_title"))).setText(notice.getNoticeTitle());
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_notice_content"))).setText(notice.getNoticeContent());
	}
}
