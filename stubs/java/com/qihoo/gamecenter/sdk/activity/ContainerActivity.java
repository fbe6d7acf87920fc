// Stand-in for the 360 game centre SDK's screen host (not shipped here): an empty Activity.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
