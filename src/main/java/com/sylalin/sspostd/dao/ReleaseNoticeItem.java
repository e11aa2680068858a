package com.sylalin.sspostd.dao;

/**
 * 版本发布公告 (data of platform/api/Tenant/GetRecentReleaseRecord). No member is read yet.
 */
public class ReleaseNoticeItem {
    public ReleaseNoticeItem() {
    }
}
