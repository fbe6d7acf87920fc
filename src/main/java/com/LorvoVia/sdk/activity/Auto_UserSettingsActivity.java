/*
 * Shows the signed-in user's avatar, nickname, signature and login number, with rows that open
 * screens for editing these, changing the password or phone, and a button that logs out. onResume
 * reloads the user from the local user table, or from Auto_UserHelper when the table has no entry,
 * before filling the views. Changes made in the screens it opens therefore show on return. Logging
 * out clears the stored login, opens the login screen, posts a quit event on the default EventBus
 * and finishes this activity.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.activity.login.Auto_ModifyPwdActivity;
import com.LorvoVia.sdk.activity.login.Auto_RegistActivity;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_QuitEvent;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.dialog.Auto_CustomDialog;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 用户设置界面
 * 用户头像、昵称、用户签名的修改
 */
public class Auto_UserSettingsActivity extends Auto_ActionbarBaseActivity {

	private Context mContext;
	
	private TextView name,sign,phone;
	private ImageView img;
	private RelativeLayout name_modify,sign_modify,img_modify,phone_modify,pwd_modify;
	private Button quit;
	private ImageLoader m_iamge_loader;
	private DisplayImageOptions options_head;
	/**
	 * Filled in onResume and read by the click handlers, which run only after the activity has
	 * resumed.
	 */
	private Auto_BeanUserInfoOneItem userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext= this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_user_settings_activity"));
		
		m_iamge_loader = ImageLoader.getInstance();
		options_head = Auto_ImageLoaderHelper.getInstance().getOptions(6);
		
		name = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_name_edit"));
		sign = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_sign_edit"));
		img = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_img_edit"));
		phone = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_phone_edit"));
		quit = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_quit_btn"));
		quit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		pwd_modify = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_pwd"));
		pwd_modify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Auto_ModifyPwdActivity.class);
				// The password screen gets only the user id.
				intent.putExtra("userid", userInfo.getUserid());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		
		name_modify = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_name"));
		name_modify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,Auto_UserEditActivity.class);
				// One edit screen serves three changes, chosen by the "modifytype" extra: "name",
				// "sign" or "img".
				intent.putExtra("userinfo",userInfo);
				intent.putExtra("modifytype", "name");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		sign_modify = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_sign"));
		sign_modify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,Auto_UserEditActivity.class);
				intent.putExtra("userinfo",userInfo);
				intent.putExtra("modifytype", "sign");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		img_modify = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_img"));
		img_modify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,Auto_UserEditActivity.class);
				intent.putExtra("userinfo",userInfo);
				intent.putExtra("modifytype", "img");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		phone_modify = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_settings_phone"));
		phone_modify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone change opens the registration screen with the "alterPhone" operation
				// and the user's game id.
				Intent intent = new Intent(mContext,Auto_RegistActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation", "alterPhone");
				intent.putExtra("gameid", userInfo.getGameId());
				mContext.startActivity(intent);
			}
		});
	}
	
	private void showDialog(){
		// Cancel only closes the dialog; confirm logs out.
		new Auto_CustomDialog.Builder(mContext).setMessage("确定要退出账户吗？")
		.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		}).setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
        	   dialog.dismiss();
        	   // The steps run in order: clear the login record, open the login screen, post the
        	   // quit event, then finish this screen.
        	   Auto_c_db_help_login.deleteLogin(mContext);//清除本地登陆缓存
        	   Intent intent = new Intent(mContext, Auto_LoginActivity.class);
        	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	   mContext.startActivity(intent);
        	   EventBus.getDefault().post(new Auto_QuitEvent("quit"));//通知主页面关闭
        	   finish();
           } 
		}).create().show();
	}
	
	@Override
	public void onResume() {
		// Loads userInfo before setData, which reads it.
		getLocalDatas();
		setData();
		super.onResume();
	}
	
	/**
	 * 获取本地数据
	 */
	private void getLocalDatas(){
		// Looks up the current user id in the local table; a null result falls back to the user
		// that Auto_UserHelper holds.
		userInfo = Auto_c_db_help_user_info.user_get_info(mContext,Auto_UserHelper.getUserid(mContext));
		if(userInfo == null){
			userInfo = Auto_UserHelper.getUser(mContext).toUserInfoOneItem();
		}
		phone.setText(Auto_c_db_help_login.getLoginInfo(mContext).getLogin_num());
	}

	private void setData() {
		// The avatar field is turned into a full URL before the image loader shows it.
		String headUrl = Auto_CharHelper.AvatarUrl(mContext,userInfo.getPicforuseravatar());
		m_iamge_loader.displayImage(headUrl, img, options_head);
	    sign.setText(userInfo.getSignature());
	    name.setText(userInfo.getNickname());
	}
	
	@Override
	protected void onTitlebarBackIconClick(View view) {
		// Closes the screen without calling the base handler.
		finish();
	}

	@Override
	protected View inflateMenuView() {
		// Sets the title bar title here and returns no menu view.
		setTitlebarTitle("设置");
		hideTitlebarTitle(false);
		return null;
	}
}
