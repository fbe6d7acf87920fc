/*
 * Shows nothing itself: onCreate starts UnityPlayerActivity and finishes at once, so back from the
 * game does not return here.
 */
package com.jallatro.tinytroopers2.qihu.n3.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallatro.tinytroopers2.qihu.UnityPlayerActivity;

/**
 * 欢迎页：直接进入游戏
 */
public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(WelcomeActivity.this, UnityPlayerActivity.class));
		finish();
	}
}
