/*
 * Keeps an ordered list of platform base addresses so the client can fall over between them. Index
 * 0 is platform and index 1 a backup, and setupAdditionDomains appends more from the tenant
 * setting. changeDomain moves the stored current domain to the next entry, wrapping to the first.
 */
package com.sylalin.sspostd.common;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class WebApiImpl implements WebApi {
    static ArrayList<String> domains = new ArrayList<String>() {
        {
            add(platform);
            add("https://api-platform.pos-backup.example/");
        }
    };

    public static void setupAdditionDomains() {
        try {
            // 首先移除原来的域名，只保留默认域名
            if (domains.size() > 2) {
                domains.subList(2, domains.size()).clear();
            }
            String additionString = GCFunc.getAdditionDomains();
            if (!TextUtils.isEmpty(additionString)) {
                JSONArray array = new JSONArray(additionString);
                for (int i = 0; i < array.length(); i++) {
                    String obj = array.getString(i);
                    if (obj.contains("pos-cloud.example") || obj.contains("pos-backup.example")) continue; // 默认域名跳过
                    if (!obj.startsWith("http")) {
                        obj = "https://api-platform." + obj;
                        if (!obj.endsWith("/"))
                            obj = obj + "/";
                    }
                    domains.add(obj);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getPlatformApi() {
        String currentDomain = GCFunc.getCurrentDomain();
        return TextUtils.isEmpty(currentDomain) ? platform : currentDomain;
    }

    /**
     * Returns the new 1-based position. With three domains and the current at index 2, or a
     * current not in the list, index becomes 0 and 1 is returned.
     */
    public static int changeDomain() {
        int index = 0;
        String current = getPlatformApi();
        int current_index = domains.indexOf(current);
        if (current_index >= 0) {
            current_index += 1;
            if (current_index <= domains.size() - 1)
                index = current_index;
        }
        GCFunc.setCurrentDomain(domains.get(index));
        return index + 1;
    }
}
