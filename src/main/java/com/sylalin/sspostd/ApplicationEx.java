/*
 * Sets up the process and holds static state shared across the app. onCreate stores the instance
 * as the static context and initializes the four database helpers. It then prunes old sale, local
 * and log records, builds the LibUtil instance, and configures Bugly crash reporting and Umeng
 * analytics. getContext, getLibUtil and getSdCard all depend on onCreate having set sContext
 * first. Product type and LibUtil are computed lazily on first request and cached in static fields
 * without synchronization.
 */
package com.sylalin.sspostd;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alipay.zoloz.smile2pay.Zoloz;
import com.hisense.hs650service.aidl.HS650Api;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.WebApiImpl;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.pojo.Client_CQConfig;
import com.sylalin.sspostd.pojo.SessionInfo;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.LibUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

/**
 * Application
 *
 */
public class ApplicationEx extends Application {
    /**
     * Hs650Api
     */
    public static HS650Api sHs650Api = null;
    /**
     * 当前工程的类型
     */
    public static String sProject = "";
    /**
     * productType, 0 表示尚未读取
     */
    private static int productType = 0;
    /**
     * CQ配置信息
     */
    public static Client_CQConfig sClient_CQConfig;
    /**
     * IoT sdk是否初始化完毕
     */
    public static boolean sIsIotSDKInitFinished = false;
    /**
     * ZOLOZ SDK
     */
    public static Zoloz sZoloz;
    /**
     * 本地通用函数库
     */
    private static LibUtil sLibUtil;
    /**
     * context
     */
    private static ApplicationEx sContext;

    /**
     * Cache that treats 0 as not yet read, so if GCFunc.getProductType returns 0 the lookup
     * repeats on every call.
     */
    public static int getProductType() {
        if (productType == 0) {
            productType = GCFunc.getProductType();
        }
        return productType;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before getLibUtil runs below, because LibUtil is constructed with sContext.
        sContext = this;
        //初始化数据库
        DbBase.init(ApplicationEx.this);
        DbSale.init(ApplicationEx.this);
        DbLocal.init(ApplicationEx.this);
        DbLog.init(ApplicationEx.this);

        //清除6个月前的数据
        DbSale.clearData6MonthAgo();
        DbLocal.clearData6MonthAgo();
        //删除15天之前的日志
        DbLog.clearLog15DateAgo();
        //获得函数库, 这里需要初始化数据
        getLibUtil();
        //初始化umeng和bugly
        try {
            // The generated id goes only to Bugly as the device id. Any exception in this block is
            // printed and does not stop startup.
            String uuid = ExtFunc.uuid();

            // The device id and model are set before initCrashReport is called.
            CrashReport.setDeviceId(ApplicationEx.this, uuid);
            CrashReport.setDeviceModel(ApplicationEx.this, Build.MODEL);
            CrashReport.initCrashReport(ApplicationEx.this, "YOUR_BUGLY_APP_ID", false);

            // The channel is the brand, then the manufacturer, then "SYLALIN". Empty, "android" or
            // "rockchip" values are skipped. For example, brand "rockchip" with an empty
            // manufacturer gives "SYLALIN".
            String qudao = Build.BRAND;
            // The brand is skipped when empty or a generic chip or platform name, and the
            // manufacturer then goes through the same test.
            if (TextUtils.isEmpty(qudao) || qudao.equalsIgnoreCase("android") || qudao.equalsIgnoreCase("rockchip")) {
                qudao = Build.MANUFACTURER;
                if (TextUtils.isEmpty(qudao) || qudao.equalsIgnoreCase("android") || qudao.equalsIgnoreCase("rockchip")) {
                    qudao = "SYLALIN";
                }
            }

            // preInit is called before init, with the same key and channel.
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", qudao);
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                    , qudao, 0, "");

            // AUTO mode lets Umeng record Activity page views by itself, with no manual page
            // calls.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取LibUtil
     *
     * @return 本地通用函数库
     */
    public static LibUtil getLibUtil() {
        // On the first call LibUtil is created, initialized, and loaded with the saved session
        // fields: handshake, user key, check code, branch code and operator code. Later calls
        // return the same instance. A call made before onCreate gives LibUtil a null context.
        if (sLibUtil == null) {
            sLibUtil = new LibUtil(sContext);
            //初始化
            sLibUtil.doInit();
            //获取保存的会话信息
            SessionInfo info = GCFunc.getSessionInfo();
            // Assumes GCFunc.getSessionInfo returns a non-null SessionInfo.
            sLibUtil.SetShakehands(info.shakehands);
            sLibUtil.SetUserKey(info.userKey);
            sLibUtil.SetCheckCode(info.checkCode);
            sLibUtil.SetBranchCode(info.branchCode);
            sLibUtil.SetOperatorCode(info.operatorCode);
        }
        return sLibUtil;
    }

    /**
     * 获取context
     *
     * @return Context
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * 获取完整url
     *
     * @param _url path
     * @return 完整的url路径
     */
    public static String fullUrl(String _url) {
        String hostName = GCFunc.getHostName();
        //如果是https,强制使用https
        if (WebApiImpl.getPlatformApi().startsWith("https")
                && !hostName.startsWith("https")) {
            hostName = hostName.replace("http:", "https:");
        }
        return String.format("%s%s", hostName, _url);
    }

    /**
     * Returns the app-specific external Documents directory. getExternalFilesDir can return null
     * when external storage is unavailable.
     */
    public static File getSdCard() {
        String sdCard = Environment.DIRECTORY_DOCUMENTS;
        return sContext.getExternalFilesDir(sdCard);
    }

    /**
     * Returns an empty string when the directory is null or the lookup throws, because the
     * exception is caught here.
     */
    public static String getSdCardAbsolutePath() {
        String result = "";
        try {
            result = getSdCard().getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
