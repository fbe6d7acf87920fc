/*
 * Shows one mail passed as the serializable "email" extra. The title is set, the sender's avatar
 * is loaded through ImageLoader, and the sender name, send time and content are filled in. The
 * send time is formatted by Auto_ServerTimeHelper.changeChatTime. The extra must be present:
 * without it email is null and the first getter call throws NullPointerException.
 */
package com.LorvoVia.sdk.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 邮件详情：显示intent中"email"给出的邮件(发件人、时间、内容)
 */
public class Auto_EmailActivity extends Auto_ActionbarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout goes into the base class's content frame, so this must follow super.onCreate;
		// the findViewById calls below then find the mail views inside that frame.
		setContentView(Auto_ResourceUtils.getLayoutResId(this, "auto_email_activity"));
		Auto_EmailBean email = (Auto_EmailBean) getIntent().getSerializableExtra("email");
		setTitlebarTitle(getResources().getString(Auto_ResourceUtils.getStringResId(this, "auto_my_email")));
		ImageView img = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_email_content_sender_img"));
		ImageLoader.getInstance().displayImage(Auto_CharHelper.AvatarUrl(this, email.getAvatarImg()), img,
				Auto_ImageLoaderHelper.getInstance().getOptions(6));
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_email_content_sender_name"))).setText(email.getSenderName());
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_email_content_sender_send_time")))
				.setText(Auto_ServerTimeHelper.changeChatTime(email.getSendTime()));
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_email_content_sender_text"))).setText(email.getEmailContent());
	}
}
