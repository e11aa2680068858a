package com.sylalin.sspostd.pojo;

/**
 * The login session kept across starts (GCFunc stores it as Base64 JSON in sys param
 * "sessionInfo") and handed back to LibUtil on start.
 */
public class SessionInfo {
    public String shakehands = "";
    public String userKey = "";
    public String checkCode = "";
    public String operatorCode = "";
    public String branchCode = "";

    public SessionInfo() {
    }
}
