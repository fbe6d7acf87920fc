// Stand-in for the Unicom shield SDK's application wrapper (not shipped here): a plain Application.
package com.unicom.shield;

import android.app.Application;

public class UnicomApplicationWrapper extends Application {
}
