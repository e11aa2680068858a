// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), written from
// ApplicationEx's calls. It only keeps the page collection mode it was given.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    public static volatile PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
