package com.LorvoVia.sdk.quickreturn;

/**
 * 联系人列表的快速返回滚动监听：Auto_ContactFragment.getListener()返回的类型，目前没有界面创建它
 */
public class Auto_QuickReturnListViewOnScrollListener {
}
