/*
 * Carries this terminal's identity, bill counter and limits as a row of t_rm_client_info, filled
 * from JSON whose key for each field is given by its SerializedName.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

/**
 * 终端信息 (this POS terminal). billDate (yyyyMMdd) and billMaxNo number the bills of the day.
 */
@Table("t_rm_client_info")
public class ClientInfo {
    @SerializedName("ClientCode")
    @Column public String clientCode = "";

    /**
     * Text fields start as empty strings rather than null, so an unset value still reads as a
     * string.
     */
    @SerializedName("BillDate")
    @Column public String billDate = "";

    @SerializedName("Time")
    @Column public String time = "";

    @SerializedName("BillMaxNo")
    @Column public int billMaxNo;

    @SerializedName("HasMemberSavingGrant")
    @Column public String hasMemberSavingGrant = "";

    @SerializedName("OffTimeLimit")
    @Column public String offTimeLimit = "";

    @SerializedName("PosId")
    @Column public int posId;

    public ClientInfo() {
    }
}
