/*
 * Builds one inflated item per game in a vertical list and binds its icon, title, progress
 * visibility and click by position. setGameCount must run before setGameData, because it sizes
 * items and progressBars, which setGameData indexes by pos. The static arrays and the downloader
 * map outlive any one view, so a rebuilt list still shows downloads that are running. exitDownLoad
 * stops them all and empties the map.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_GameActivity;
import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.download.Auto_Downloader;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 首页的游戏列表：每个游戏一项(图标、名称、下载进度条)，点击打开Auto_GameActivity
 * <p>
 * 下载任务按下载地址保存在downloaders中；progressBars、filesizes按列表位置保存，
 * Auto_GameActivity的下载消息通过它们更新列表上的进度。
 */
public class Auto_GameView extends LinearLayout {

	/**
	 * Static; replaced only when the game count changes, and filled with the new items' bars in
	 * setGameCount either way.
	 */
	public static ProgressBar[] progressBars = new ProgressBar[0];
	/**
	 * Keyed by download URL; a non-null entry is what makes that game's progress bar visible.
	 */
	public static Map<String, Auto_Downloader> downloaders = new ConcurrentHashMap<String, Auto_Downloader>();
	/**
	 * Indexed by list position like progressBars, and kept across rebuilds as far as the new count
	 * allows.
	 */
	public static int[] filesizes = new int[0];

	private View[] items = new View[0];
	private final DisplayImageOptions options;

	public Auto_GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int icon = Auto_ResourceUtils.getDrawableResId(context, "auto_game_default");
		// The default game image shows while loading, for an empty URL and on failure; loaded
		// icons are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(icon).showImageForEmptyUri(icon).showImageOnFail(icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 按游戏数量重建列表项 */
	public void setGameCount(int count) {
		removeAllViews();
		items = new View[count];
		if (progressBars.length != count) {
			progressBars = new ProgressBar[count];
			int[] sizes = new int[count];
			// Known sizes are copied up to the new length: going from 5 games to 3 keeps sizes
			// 0..2, and going from 3 to 5 adds two zeros.
			System.arraycopy(filesizes, 0, sizes, 0, Math.min(count, filesizes.length));
			filesizes = sizes;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			// Inflated with attachToRoot false and then added, so each item becomes a direct child
			// of this layout.
			items[i] = inflater.inflate(Auto_ResourceUtils.getLayoutResId(getContext(), "auto_home_game_item"), this, false);
			progressBars[i] = (ProgressBar) items[i].findViewById(Auto_ResourceUtils.getIdsResId(getContext(), "auto_id_game_pg"));
			addView(items[i]);
		}
	}

	/** 第pos项显示该游戏；gameBean为null时显示"暂无游戏" */
	public void setGameData(final Auto_GameBean gameBean, final int pos) {
		// pos must be below the count last passed to setGameCount.
		View item = items[pos];
		ImageView icon = (ImageView) item.findViewById(Auto_ResourceUtils.getIdsResId(getContext(), "auto_id_game_iamge"));
		TextView title = (TextView) item.findViewById(Auto_ResourceUtils.getIdsResId(getContext(), "auto_id_game_title"));
		if (gameBean == null) {
			icon.setImageResource(Auto_ResourceUtils.getDrawableResId(getContext(), "auto_game_default"));
			title.setText("暂无游戏");
			// Removes any listener left by a game that used this slot before.
			item.setOnClickListener(null);
			progressBars[pos].setVisibility(View.GONE);
			return;
		}
		ImageLoader.getInstance().displayImage(gameBean.getGameIconURL(), icon, options);
		title.setText(gameBean.getGameName());
		// 正在下载的游戏继续显示进度
		progressBars[pos].setVisibility(downloaders.get(gameBean.getGameDownURL()) != null ? View.VISIBLE : View.GONE);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), Auto_GameActivity.class);
				intent.putExtra("game", gameBean);
				intent.putExtra("pos", pos);
				// NEW_TASK lets the start work when the view's context is not an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
	}

	/** 停止所有下载 */
	public void exitDownLoad() {
		for (Auto_Downloader downloader : downloaders.values()) {
			// Each downloader is told to stop before the map is cleared, so no running task drops
			// out of reach while still running.
			downloader.setThreadState(Auto_Downloader.THREAD_STATE_STOP);
		}
		downloaders.clear();
		Auto_GameActivity.exitDownLoad();
	}

	public boolean isDownLoading() {
		return !downloaders.isEmpty();
	}
}
