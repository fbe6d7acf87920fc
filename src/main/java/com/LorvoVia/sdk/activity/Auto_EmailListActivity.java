/*
 * Shows one user's mailbox for the current game, backed by a local email database and refreshed on
 * every resume. Local rows are loaded first. A server post then sends the newest known send time,
 * and any mail returned is inserted into or updated in the database before the list is reloaded.
 * The list is paged 20 rows at a time by send time, and the footer's load-more appends older
 * pages. A long press selects one row and shows a delete, delete-all and cancel bar, and the list
 * stays disabled until one of them is pressed. The callbacks share emaillist, mAdapter,
 * hasNewEmail and the saved scroll position.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.adapter.Auto_EmailAdapter;
import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ListViewCanDropDownRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auto_EmailListActivity extends Auto_ActionbarBaseActivity {
    /**
     * Page size for database queries, and the threshold that setFootViewState compares a page's
     * length against.
     */
    private static final int EMAIL_LOAD_NUM = 20;
    /**
     * Cap on stored mail. It is static and is overwritten from Auto_HomeActivity.email_max_num in
     * inflateMenuView, so every instance shares the last value set.
     */
    private static int EMAIL_MAX_NUM = 99;

    /**
     * Static, so each initView replaces the dialog held for all instances with one built for the
     * newest activity.
     */
    private static Auto_c_my_dialog progressBar;

    /**
     * Adapter index of the long-pressed row, with the header offset already removed; the delete
     * handler removes the row at this index.
     */
    private int selected_pos;

    /**
     * Scroll state (first visible position and its pixel offset) saved when scrolling stops and
     * restored after each adapter rebuild, so a reload keeps the user's place.
     */
    private int top;
    private int index;

    private Auto_EmailAdapter mAdapter;

    private TextView num;

    private ArrayList<Auto_EmailBean> emaillist;
    private RelativeLayout noMsgTips;
    private LinearLayout layout_btn;
    private Button del_btn;
    private Button delALL_btn;
    private Button cancel_btn;
    /**
     * Identity of the long-pressed mail, passed to deleteEmailIndex.
     */
    private String email_index;
    private String reply_index;
    private int email_type;
    /**
     * Chooses how getEmailListformData reloads: true means load the first page only, false means
     * reload as many whole pages as were shown. It is set by initView and by a server reply with
     * mail, and cleared by setFootViewState.
     */
    private boolean hasNewEmail;

    private Context mContext;
    private String user_id;
    private String user_name;
    private String game_id;
    private Auto_ListViewCanDropDownRefresh mListView;


    private static final String TAG = Auto_EmailListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_list_activity"));
        // Falls back to "0" when no user is stored; the same value then keys the database queries
        // and the preference key.
        user_id = Auto_PreferencesUtils.getStringValue(mContext, "user_id", "0");
        user_name = Auto_PreferencesUtils.getStringValue(mContext, "user_nickname", "0");
        game_id = Auto_UserHelper.getGameId(mContext);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        noMsgTips = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_list_no_data_layout"));
        progressBar = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
        mListView = (Auto_ListViewCanDropDownRefresh) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_listview"));
        mListView.hideHeaderMore();
        layout_btn = (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_list_btn"));
        del_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_list_del"));
        delALL_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_list_delall"));
        cancel_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_list_cancel"));

        cancel_btn.setOnClickListener(mycancelOnClickListener);
        del_btn.setOnClickListener(mydelOnClickListener);
        delALL_btn.setOnClickListener(mydelallOnClickListener);

        emaillist = new ArrayList<Auto_EmailBean>();
        // Starts true so that the first local load reads just one page.
        hasNewEmail = true;
    }

    @Override
    protected void onResume() {
        // Local rows are shown before the network answers. If there are none, both views stay
        // hidden behind the spinner until the server callback decides between list and empty
        // state.
        getEmailListformData();
        if (emaillist.size() == 0) {
            noMsgTips.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            if (!progressBar.isShowing()) {
                progressBar.show();
            }
        }
        getEmailListfromServer();
        super.onResume();
    }

    private void getEmailListformData() {
        // Without new mail, reload as many entries as were shown before
        int size = emaillist.size();
        // The old size is read before clearing because the page-count branch below needs it.
        if (size != 0) {
            emaillist.clear();
        }
        if (hasNewEmail) {
            // Passes 0 as the send-time argument, where onLoadMore passes the last row's send
            // time, and asks for one page.
            emaillist = Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, 0, EMAIL_LOAD_NUM);
        } else {
            // Rounds up to whole pages so a row deleted since the last load does not look like a short page.
            int pages = Math.max(1, (size + EMAIL_LOAD_NUM - 1) / EMAIL_LOAD_NUM);
            // For example, 25 rows shown gives (25 + 19) / 20 = 2 pages and reloads 40 rows, while
            // 0 rows gives 1 page of 20.
            emaillist = Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, 0, pages * EMAIL_LOAD_NUM);
        }

        // Builds a new adapter on the new list and registers the listeners again, so older
        // adapters no longer drive the view.
        initData();
        if(progressBar.isShowing()) {
            progressBar.dismiss();
        }
        if (emaillist.size() > 0) {
            noMsgTips.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // The last row's send time is the cursor that setFootViewState uses to probe for a
            // further page.
            long lasttime = emaillist.get(emaillist.size() - 1).getSendTime();
            setFootViewState(emaillist.size(), lasttime);
        } else {
            mListView.setVisibility(View.GONE);
            noMsgTips.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mAdapter = new Auto_EmailAdapter(mContext, emaillist);
        mListView.setAdapter(mAdapter);
        // Restores the position saved by the scroll listener; both values are 0 before the first
        // scroll.
        mListView.setSelectionFromTop(index, top);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // List positions count header views, so they are subtracted to index the adapter.
                int i = position - mListView.getHeaderViewsCount();
                Auto_EmailBean emailBean = (Auto_EmailBean) mAdapter.getItem(i);
                email_index = emailBean.getEmailIndex();
                reply_index = emailBean.getReplyIndex();
                email_type = emailBean.getEmailType();
                selected_pos = i;
                mAdapter.setSelected(i);
                // Disabled while the action bar is visible; each of the three buttons enables the
                // list again.
                mListView.setEnabled(false);
                mAdapter.notifyDataSetChanged();
                layout_btn.setVisibility(View.VISIBLE);
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int i = position - mListView.getHeaderViewsCount();
                Auto_EmailBean emailBean = (Auto_EmailBean) mAdapter.getItem(i);
                // Marks the mail read in the database before opening the detail screen, which
                // receives the bean as an intent extra.
                Auto_c_db_help_email.setEmailRead(mContext, game_id, user_id, emailBean.getEmailIndex(), emailBean.getReplyIndex());

                Intent intent = new Intent(mContext, Auto_EmailActivity.class);
                intent.putExtra("email", emailBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the position only once scrolling settles, not on every frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    index = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    // No child exists when the list is empty, so the offset falls back to 0.
                    top = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setOnLoadListener(new Auto_ListViewCanDropDownRefresh.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Needs at least one row, because the query cursor is the last row's send time.
                if (emaillist.size() != 0) {
                    long lasttime = emaillist.get(emaillist.size() - 1).getSendTime();
                    ArrayList<Auto_EmailBean> list = Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, lasttime, EMAIL_LOAD_NUM);
                    emaillist.addAll(list);
                    // Passes the size of the fetched page, not the whole list, so a page shorter
                    // than 20 hides the footer.
                    setFootViewState(list.size(), emaillist.get(emaillist.size() - 1).getSendTime());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A page below 20 means no more mail. Exactly 20 triggers one extra query from lasttime, and
     * the footer is hidden only if that query is empty. A larger count, such as 40 after a
     * page-count reload, matches neither branch and leaves the footer as it was. hasNewEmail is
     * cleared in every case.
     */
    private void setFootViewState(int size, long lasttime) {
        if (size < EMAIL_LOAD_NUM) {
            mListView.hideFooterMore();
        } else if (size == EMAIL_LOAD_NUM) {
            ArrayList<Auto_EmailBean> lastlist = Auto_c_db_help_email.getEmailListFromSendtime(mContext, game_id, user_id, lasttime, EMAIL_LOAD_NUM);
            if (lastlist.size() == 0) {
                mListView.hideFooterMore();
            } else {
                // More rows exist, so automatic loading is turned off and the pending load-more
                // state is ended.
                mListView.setAutoLoadMore(false);
                mListView.onLoadMoreComplete();
            }
        }
        hasNewEmail = false;
    }

    private void getEmailListfromServer() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Sends the newest send time received so far (kept across opens, so that mail deleted
        // since is not sent again) and the server returns only mail after it.
        final String sendtimeKey = "email_send_time_" + game_id + "_" + user_id;
        // Takes the larger of the saved preference (per game and user) and the newest send time in
        // the database, so the request cursor never moves backward.
        final long sendtime = Math.max(Auto_PreferencesUtils.getLongValue(mContext, sendtimeKey, 0),
                Auto_c_db_help_email.getLastEmailSendtime(mContext, game_id, user_id));
        map.put("mid", 1028);
        map.put("gameid", game_id);
        map.put("usercode", user_id);
        map.put("click", "email");
        map.put("use_inner_account", Auto_UserHelper.getUse_inner_account(mContext));
        map.put("send_time", sendtime);
        // Both callbacks end by reloading local data, which dismisses the spinner shown by
        // onResume.
        Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_IHttpClientPost() {

            @Override
            public void hcpoOk(String response) {
                try {
                    JSONObject json = (JSONObject) Auto_JsonParseHelper.parse(response)[0];
                    JSONArray jsonObjs = null;
                    // A missing or null email_info is handled the same as an empty array: no new
                    // mail.
                    if (json.has("email_info") && !json.isNull("email_info")) {
                        jsonObjs = json.getJSONArray("email_info");
                    }
                    if (jsonObjs != null && jsonObjs.length() > 0) {
                        hasNewEmail = true;
                        // Starts from the request cursor, so the saved value only grows.
                        long newest = sendtime;
                        for (int i = 0; i < jsonObjs.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
                            Auto_EmailBean emailBean = new Auto_EmailBean(jsonObj);
                            newest = Math.max(newest, emailBean.getSendTime());
                            emailBean.setReceivername(user_name);
                            emailBean.setReceiverId(user_id);
                            // Upserts by email index. A result of 0 means no local row, so the
                            // mail is added; otherwise only its content and send time are updated.
                            int flag = Auto_c_db_help_email.queryEmailIndex(mContext, game_id, user_id, emailBean.getEmailIndex());
                            if (flag == 0) {
                                Auto_c_db_help_email.addEmail(mContext, emailBean);
                            } else {
                                Auto_c_db_help_email.updateEmailByIndex(mContext, emailBean.getEmailContent(), emailBean.getSendTime(), game_id, user_id, emailBean.getEmailIndex());
                            }
                        }
                        // Saved only after all returned rows are stored, and only when the server
                        // returned at least one.
                        Auto_PreferencesUtils.setLong(mContext, sendtimeKey, newest);
                        //邮件容量限制
                        int emailCount = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
                        // Trims the oldest mail past the cap. For example, 105 stored with a cap
                        // of 99 deletes the 6 rows returned by getTimeEarlyEmail and then counts
                        // again for the header.
                        if (emailCount > EMAIL_MAX_NUM) {
                            int delNum = emailCount - EMAIL_MAX_NUM;
                            ArrayList<Auto_EmailBean> emailList = Auto_c_db_help_email.getTimeEarlyEmail(mContext, game_id, user_id, delNum);
                            for (Auto_EmailBean emailBean : emailList) {
                                Auto_c_db_help_email.deleteEmailIndex(mContext, game_id, user_id, emailBean.getEmailIndex(), emailBean.getReplyIndex(),
                                        emailBean.getEmailType());
                            }
                            Auto_WindowHelper.showTips(mContext, "邮箱容量已经达到最大值，系统将自动删除早期的邮件");
                            emailCount = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
                        }
                        // hasNewEmail was set above, so this reload reads the first page only.
                        getEmailListformData();
                        mAdapter.notifyDataSetChanged();
                        // num is assigned in inflateMenuView; this keeps the header count in step
                        // after the merge and trim.
                        num.setText(emailCount + "/" + EMAIL_MAX_NUM);
                    } else {
                        // With no new mail, views change only when nothing local is shown; a local
                        // list already displayed is left untouched.
                        if (emaillist.size() == 0) {
                            if(progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                            noMsgTips.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AUTODEBUG.d(TAG, "getEmailListfromServer JSONException " + e.toString());
                    // A malformed reply falls back to the local data so the screen does not stay
                    // on the spinner.
                    getEmailListformData();
                }
            }

            @Override
            public void hcpoError(String paramString) {
                AUTODEBUG.d(TAG, "hcpoError paramString=" + paramString);
                getEmailListformData();
            }
        });
    }

    /**
     * Removes every stored mail for this game and user, empties the list in memory, closes the
     * selection bar and re-reads the count for the header.
     */
    private View.OnClickListener mydelallOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Auto_c_db_help_email.deleteAllEmail(mContext, game_id, user_id);
            emaillist.clear();
            noMsgTips.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mListView.setEnabled(true);
            layout_btn.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            int email_num = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
            num.setText(email_num + "/" + EMAIL_MAX_NUM);
        }
    };

    private View.OnClickListener mydelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Auto_c_db_help_email.deleteEmailIndex(mContext, game_id, user_id, email_index, reply_index, email_type);
            // Removes by the position recorded at the long press, so the list must not have
            // changed between the press and this click.
            emaillist.remove(selected_pos);
            // -1 clears the adapter's selection highlight.
            mAdapter.setSelected(-1);
            if (emaillist.size() > 0) {
                noMsgTips.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                noMsgTips.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            mListView.setEnabled(true);
            layout_btn.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            int email_num = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
            num.setText(email_num + "/" + EMAIL_MAX_NUM);
        }
    };

    private View.OnClickListener mycancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears the selection and closes the bar without touching the database or the list
            // contents.
            mAdapter.setSelected(-1);
            layout_btn.setVisibility(View.GONE);
            mListView.setEnabled(true);
        }
    };

    @Override
    protected void onTitlebarBackIconClick(View view) {
        finish();
    }

    @Override
    protected View inflateMenuView() {
        View view = getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_list_title"), null);
        num = (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_list_right"));
        int email_num = Auto_c_db_help_email.queryEmailCount(mContext, game_id, user_id);
        // Replaces the static cap before the count is first shown, so later deletes and trims use
        // the home screen's value.
        EMAIL_MAX_NUM = Auto_HomeActivity.email_max_num;
        num.setText(email_num + "/" + EMAIL_MAX_NUM);
        setTitlebarTitle(getResources().getString(Auto_ResourceUtils.getStringResId(mContext, "auto_my_email")));
        hideTitlebarTitle(false);
        // Converts milliseconds to whole days by integer division; for example, 604800000 /
        // 86400000 = 7, and any remainder is dropped.
        long saveDateMax = Auto_HomeActivity.email_save_time / (24 * 60 * 60 * 1000);
        // The subtitle shows the mail cap and the retention period in days.
        String littletitle = "邮箱可保存" + EMAIL_MAX_NUM + "封邮件,邮件最多保存" + saveDateMax + "天";
        setLittleTitlebarTitle(littletitle);
        hidelittleTitlebarTitle(false);
        return view;
    }
}
