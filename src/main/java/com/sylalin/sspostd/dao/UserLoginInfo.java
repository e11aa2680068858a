/*
 * Keeps one login record in table "t_rm_login_info": the tenant and branch, the quick-login and
 * ordinary-login credentials, and the operator. It also holds the recent login mode, administrator
 * and cashier flags, grant values, validity dates and agent contact details. Every field has both
 * a @Column and a capitalised JSON key, so the same object serves storage and the JSON exchange.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_login_info")
public class UserLoginInfo {
    //region 租户信息
    @SerializedName("TenantCode")
    @Column
    public String tenantCode;

    @SerializedName("TenantId")
    @Column
    public int tenantId;

    @SerializedName("TenantName")
    @Column
    public String tenantName;
    //endregion

    //region 门店信息
    @SerializedName("BranchName")
    @Column
    public String branchName;

    @SerializedName("BranchType")
    @Column
    public String branchType;

    @SerializedName("BranchCode")
    @Column
    public String branchCode;

    @SerializedName("BranchId")
    @Column
    public int branchId;
    //endregion

    //region 快速登录信息
    @SerializedName("QuickLoginUser")
    @Column
    public String quickLoginUser;
    @SerializedName("QuickLoginPassword")
    @Column
    public String quickLoginPassword;
    //endregion

    //region 普通登录信息
    @SerializedName("OrdinaryLoginStoreId")
    @Column
    public String ordinaryLoginStoreId;
    @SerializedName("OrdinaryLoginUser")
    @Column
    public String ordinaryLoginUser;
    @SerializedName("OrdinaryLoginPassword")
    @Column
    public String ordinaryLoginPassword;
    //endregion

    //region 操作员信息
    @SerializedName("StoreId")
    @Column
    public String storeId;

    @SerializedName("OperatorCode")
    @Column
    public String operatorCode;

    @SerializedName("OperatorName")
    @Column
    public String operatorName;
    //endregion

    //region 登录模式
    @SerializedName("RecentLoginMode")
    @Column
    public int recentLoginMode;
    //endregion

    //region 其他信息
    @SerializedName("IsAdministrator")
    @Column
    public boolean isAdministrator;

    @SerializedName("IsCashier")
    @Column
    public boolean isCashier;

    /**
     * posGrant and roleGrant are int grant values kept as sent, with no interpretation in this
     * class.
     */
    @SerializedName("PosGrant")
    @Column
    public int posGrant;

    @SerializedName("RoleGrant")
    @Column
    public int roleGrant;

    @SerializedName("ValidDate")
    @Column
    public String validDate;

    /**
     * Defaults to true. Gson runs the implicit no-arg constructor, so a response without
     * "HasInPriceGrant" leaves the grant on.
     */
    @SerializedName("HasInPriceGrant")
    @Column
    public boolean hasInPriceGrant = true;

    /**
     * Defaults to "", while validDate defaults to null, so the two need different empty checks.
     */
    @SerializedName("CloudValidDate")
    @Column
    public String cloudValidDate = "";

    @SerializedName("AgentName")
    @Column
    public String agentName;

    @SerializedName("AgentPhone")
    @Column
    public String agentPhone;
    //endregion

    @Override
    public String toString() {
        // Concatenates every field in declaration order; null strings appear as 'null' inside the
        // quotes.
        return "UserLoginInfo{" +
                "tenantCode='" + tenantCode + '\'' +
                ", tenantId=" + tenantId +
                ", tenantName='" + tenantName + '\'' +
                ", branchName='" + branchName + '\'' +
                ", branchType='" + branchType + '\'' +
                ", branchCode='" + branchCode + '\'' +
                ", branchId=" + branchId +
                ", quickLoginUser='" + quickLoginUser + '\'' +
                ", quickLoginPassword='" + quickLoginPassword + '\'' +
                ", ordinaryLoginStoreId='" + ordinaryLoginStoreId + '\'' +
                ", ordinaryLoginUser='" + ordinaryLoginUser + '\'' +
                ", ordinaryLoginPassword='" + ordinaryLoginPassword + '\'' +
                ", storeId='" + storeId + '\'' +
                ", operatorCode='" + operatorCode + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", recentLoginMode=" + recentLoginMode +
                ", isAdministrator=" + isAdministrator +
                ", isCashier=" + isCashier +
                ", posGrant=" + posGrant +
                ", roleGrant=" + roleGrant +
                ", validDate='" + validDate + '\'' +
                ", hasInPriceGrant=" + hasInPriceGrant +
                ", cloudValidDate='" + cloudValidDate + '\'' +
                ", agentName='" + agentName + '\'' +
                ", agentPhone='" + agentPhone + '\'' +
                '}';
    }
}
