/*
 * Subclass of UnityPlayerNativeActivity that adds no behaviour of its own.
 */
package com.jallatro.tinytroopers2.qihu;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
