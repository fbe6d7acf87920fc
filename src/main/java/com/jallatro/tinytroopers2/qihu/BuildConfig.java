package com.jallatro.tinytroopers2.qihu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
