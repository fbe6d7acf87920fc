/*
 * Lets the user change exactly one profile field of the user bean passed in "userinfo", chosen by
 * the "modifytype" extra ("name", "sign" or "img"). onCreate shows only the matching editor, fills
 * it from the bean, and wires the avatar grid and the OK button. save then sends just that field
 * through Auto_AccountHttphelper.updateUserInfo while a spinner dialog is shown. The chosen avatar
 * file name lives in selectedAvatar: the grid click handler writes it, the adapter reads it to
 * highlight a cell, and save sends it. inflateMenuView picks the title bar text from the same
 * modifytype.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 修改用户资料：按"modifytype"修改"userinfo"的昵称(name)、签名(sign)或头像(img)，
 * 通过修改个人信息接口(mid 1007)保存
 */
public class Auto_UserEditActivity extends Auto_ActionbarBaseActivity {

	/** 服务器imagehead目录下可选的头像 head_1.png … head_8.png */
	private static final int AVATAR_COUNT = 8;

	private Context mContext;
	private Auto_BeanUserInfoOneItem userInfo;
	/**
	 * One of "name", "sign" or "img". With any other value all three editors stay hidden, and save
	 * still sends the request with nickname, headurl and mood all null.
	 */
	private String modifytype;
	private EditText name, sign;
	private GridView img;
	private Button ok;
	/**
	 * Starts as the user's current avatar, so that cell is highlighted before any tap. save reads
	 * it only when modifytype is "img".
	 */
	private String selectedAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_user_edit_activity"));
		userInfo = (Auto_BeanUserInfoOneItem) getIntent().getSerializableExtra("userinfo");
		modifytype = getIntent().getStringExtra("modifytype");

		name = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_name"));
		sign = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_sign"));
		img = (GridView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_img"));
		ok = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_ok_btn"));

		name.setVisibility("name".equals(modifytype) ? View.VISIBLE : View.GONE);
		sign.setVisibility("sign".equals(modifytype) ? View.VISIBLE : View.GONE);
		img.setVisibility("img".equals(modifytype) ? View.VISIBLE : View.GONE);
		// Both editors are filled whichever one is visible; save reads only the one matching
		// modifytype.
		name.setText(userInfo.getNickname());
		sign.setText(userInfo.getSignature());
		selectedAvatar = userInfo.getPicforuseravatar();

		final AvatarAdapter adapter = new AvatarAdapter();
		img.setAdapter(adapter);
		img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Storing the file name and redrawing the whole grid moves the highlight, because
				// getView compares each cell's name with selectedAvatar.
				selectedAvatar = adapter.getItem(position);
				adapter.notifyDataSetChanged();
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** 只提交所改的一项，其余传null(不修改) */
	private void save() {
		String nickname = null, headurl = null, mood = null;
		if ("name".equals(modifytype)) {
			nickname = name.getText().toString().trim();
			// A nickname that is empty after trimming is refused before any request. An empty
			// signature is allowed and is sent as "".
			if (TextUtils.isEmpty(nickname)) {
				Auto_WindowHelper.showTips(mContext, "昵称不能为空");
				return;
			}
		} else if ("sign".equals(modifytype)) {
			mood = sign.getText().toString().trim();
		} else if ("img".equals(modifytype)) {
			headurl = selectedAvatar;
		}
		Auto_PhoneHelper.inputMethodHide(mContext, ok);
		final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
		dialog.show();
		// The button stays disabled until one of the callbacks runs, so a second tap cannot start
		// another update while one is pending.
		ok.setEnabled(false);
		Auto_AccountHttphelper.updateUserInfo(mContext, userInfo.getGameId(), nickname, headurl,
				userInfo.getGender(), null, mood, null, new Auto_IAsyncCallback() {

					@Override
					public void onSuccess(Object[] obj) {
						dialog.dismiss();
						ok.setEnabled(true);
						Auto_WindowHelper.showTips(mContext, "修改成功");
						// On success the screen closes; the userInfo bean held here is not changed
						// locally.
						finish();
					}

					@Override
					public void onFailure(Object[] obj) {
						dialog.dismiss();
						ok.setEnabled(true);
						// obj[0] is cast to Auto_BeanHttpError and its description shown. The
						// screen stays open with the button enabled again, so the user can retry.
						Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) obj[0]).description);
					}
				});
	}

	@Override
	protected void onTitlebarBackIconClick(View view) {
		finish();
	}

	@Override
	protected View inflateMenuView() {
		// Any modifytype other than "name" or "sign" gets the avatar title. Returning null adds no
		// menu view.
		if ("name".equals(modifytype)) {
			setTitlebarTitle("修改昵称");
		} else if ("sign".equals(modifytype)) {
			setTitlebarTitle("修改签名");
		} else {
			setTitlebarTitle("修改头像");
		}
		hideTitlebarTitle(false);
		return null;
	}

	/** 可选头像，选中的一个加底色 */
	private class AvatarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return AVATAR_COUNT;
		}

		@Override
		public String getItem(int position) {
			// Position 0 gives "head_1.png" and position 7 gives "head_8.png"; this bare file name
			// is what save sends as headurl.
			return "head_" + (position + 1) + ".png";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; only newly created ones get the 56 dp square
			// size and the 4 dp padding.
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(mContext);
				int size = Auto_PhoneHelper.screenDpToPx(mContext, 56);
				int padding = Auto_PhoneHelper.screenDpToPx(mContext, 4);
				view.setLayoutParams(new GridView.LayoutParams(size, size));
				view.setPadding(padding, padding, padding, padding);
			}
			String avatar = getItem(position);
			// The matching cell gets the orange background and every other cell gets 0, which
			// clears a highlight left on a recycled cell.
			view.setBackgroundColor(avatar.equals(selectedAvatar) ? mContext.getResources().getColor(
					Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")) : 0);
			// AvatarUrl turns the bare file name into the address the image loader fetches.
			ImageLoader.getInstance().displayImage(Auto_CharHelper.AvatarUrl(mContext, avatar), view,
					Auto_ImageLoaderHelper.getInstance().getOptions(6));
			return view;
		}
	}
}
