/*
 * Chooses the payment configuration the game uses and holds it as an int in m_payConfig. init
 * applies a channel-based default. If imsi is non-zero, init starts a one-shot background thread
 * that builds a query URL from device and app identifiers, fetches JSON and takes its game field
 * as the new value, saving it through savedata. Without a network, the saved value is loaded
 * instead. Because the value can change on that thread after init returns, getPayConfig may give
 * different results over time.
 */
package com.jallatro.tinytroopers2.qihu;

import android.content.Context;

import com.pxiaoao.util.PubUtil;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PubUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class PayConfig {
    public static final int config_choose = 2;
    public static final int config_message = 1;
    public static final int config_other = 3;
    private static Context m_context;
    private static PayConfig instance = null;
    // 设置 payconfig.url 可指向其他服务器(测试时指向本机)
    protected static String PayConfigUrl = System.getProperty("payconfig.url", "http://203.0.113.10:8080/pay/changeRecharge");
    public static int config_default = 1;
    private int m_payConfig = config_default;
    /**
     * Created once per instance and started at most once by init. It rewrites the static
     * PayConfigUrl, so afterwards the field holds the full request URL.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Parameters in order: package name, version code, game ID, app ID, IMSI value,
                // IMEI, the six support flags joined by commas from getPaySupport, and the user
                // ID.
                PayConfig.PayConfigUrl = String.valueOf(String.valueOf(String.valueOf(PayConfig.PayConfigUrl) + "?pname=" + PayConfig.m_context.getPackageName()) + "&version=" + PubUtils.getVserionCode(PayConfig.m_context)) + "&gid=" + PubUtils.getGameID(PayConfig.m_context) + "&app=" + PubUtils.getAppID(PayConfig.m_context) + "&ope=" + PubUtils.getIMSI(PayConfig.m_context) + "&imei=" + PubUtils.getImei(PayConfig.m_context) + "&support=" + PayConfig.getPaySupport() + "&uid=" + Payment.getUserid();
                PayConfig.this.sendUrl(PayConfig.PayConfigUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    private PayConfig(Context context) {
        m_context = context;
    }

    public static PayConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PayConfig(context);
        }
        return instance;
    }

    /**
     * Channel 9071 sets the static config_default to 2 for every later reader. imsi 0 forces
     * config 2 and sends no request. Any other imsi starts the thread, unless it has already
     * started, in which case only the channel step takes effect.
     */
    public void init(int imsi, String channelID) {
        if ("9071".equals(channelID)) {
            config_default = 2;
            this.m_payConfig = config_default;
        }
        if (imsi == 0) {
            this.m_payConfig = 2;
        } else {
            if (this.thread.getState() != Thread.State.NEW) {
                return;
            }
            this.thread.start();
        }
    }

    public int getPayConfig() {
        return this.m_payConfig;
    }

    public void sendUrl(String url) {
        // When offline, the value saved by setIntValue is restored, with config_default passed as
        // the fallback.
        if (!checkNet()) {
            getIntValue();
            return;
        }
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        // Connect and read timeouts are both 10 seconds. A timeout or any parse error is printed,
        // and m_payConfig keeps its previous value.
        defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
        defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
        try {
            try {
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = defaultHttpClient.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    String content = EntityUtils.toString(httpEntity);
                    JSONObject json = new JSONObject(content);
                    exceJson(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The connection manager is shut down even when the request or parsing fails.
            defaultHttpClient.getConnectionManager().shutdown();
        }
    }

    public static boolean checkNet() {
        // Uses UnityPlayerNativeActivity.mContext, not the context given to getInstance.
        return PubUtil.IsHaveInternet(UnityPlayerNativeActivity.mContext);
    }

    public void exceJson(JSONObject jsonObject) {
        try {
            // The four carrier keys must be present as ints, or getInt throws and the game value
            // is not applied; their values are otherwise unused.
            jsonObject.getInt("chinaMobile");
            jsonObject.getInt("unicom");
            jsonObject.getInt("telicom");
            jsonObject.getInt("otherChargeType");
            int game = jsonObject.getInt("game");
            // Assigned before saving, so a failure inside setIntValue still leaves the new value
            // in memory.
            this.m_payConfig = game;
            setIntValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPaySupport() {
        return String.valueOf(Payment.ydMGSupport) + "," + Payment.ydMMSupport + "," + Payment.ltSupport + "," + Payment.dxSupport + "," + Payment.otherAlipaySupport + "," + Payment.otherWXSupport;
    }

    public void setIntValue() {
        savedata.getInstance().setValue(savedata.pay_config, this.m_payConfig);
    }

    public void getIntValue() {
        this.m_payConfig = savedata.getInstance().getValue(savedata.pay_config, config_default);
    }
}
