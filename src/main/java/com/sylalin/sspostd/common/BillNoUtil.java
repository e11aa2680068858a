/*
 * Builds and checks bill numbers for the till from the client info and login info read through
 * DbBase. getCurrentBillNo reuses the tenant's open sale bill from DbSale while its number still
 * contains the current client and branch codes; otherwise it drops that bill and asks genNewBillNo
 * for a fresh number. The other builders stamp an SV or SA prefix onto the current date and time.
 * Every builder returns an empty string when either info record is missing.
 */
package com.sylalin.sspostd.common;

import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.Date;

public class BillNoUtil {
    public static String getCurrentBillNo() {
        String result = "";
        try {
            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
            // With no login the tenant id falls back to 0, so the lookup still runs.
            int value = (loginInfo == null) ? 0 : loginInfo.tenantId;
            SaleBill bill = DbSale.getCurrentSaleBill(value);
            if (bill != null) {
                String billNo = bill.billNo;

                ClientInfo clientInfo = DbBase.getClientInfo();
                // Without client or login info the stored bill cannot be checked, so it is removed
                // and the result stays empty.
                if (clientInfo != null && loginInfo != null) {
                    // A plain substring match is used, so a bill made under another client or
                    // branch fails and is replaced.
                    if (billNo.contains(clientInfo.clientCode) && billNo.contains(loginInfo.branchCode)) {
                        result = bill.billNo;
                    } else {
                        Log.debug("invalidate billNo...update");
                        DbSale.removeSaleBill(value, billNo);
                        result = genNewBillNo();
                    }
                } else {
                    DbSale.removeSaleBill(value, billNo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String genNewBillNo() {
        ClientInfo ci = DbBase.getClientInfo();
        UserLoginInfo ui = DbBase.getUserLoginInfo();
        if (ci == null || ui == null) {
            return "";
        }
        // Today as yyyyMMdd, compared with the stored billDate after dashes are stripped from
        // both.
        String today = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd").replace("-", "");
        //日期变更时重置流水号
        if (!today.equalsIgnoreCase(ci.billDate.replace("-", ""))) {
            ci.billDate = today;
            ci.billMaxNo = 0;
            DbBase.setClientInfo(ci);
        }

        // Dropping the first two digits of the year leaves yyMMdd.
        String day = ci.billDate.replace("-", "").substring(2);
        String sec = ExtFunc.getDateStr(new Date(), "HHmmss");

        String tailNo = "";

        if (GCFunc.isBillNoTailRandom()) {
            tailNo = ExtFunc.randomStr(4);
        } else {
            // The counter is zero-padded to four digits, so billMaxNo 7 gives 0008; the stored
            // counter itself is not raised here.
            tailNo = String.format("%04d", ci.billMaxNo + 1);
        }

        //分店编号-客户端编号-日期-时间-尾号
        return String.format("%s%s%s%s%s", ui.branchCode, ci.clientCode, day, sec, tailNo);
    }

    public static String getSavBillNo() {
        ClientInfo clientInfo = DbBase.getClientInfo();
        UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        if (clientInfo == null || userLoginInfo == null) {
            return "";
        }

        String day = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd");
        day = day.replace("-", "");
        day = day.replace("-", "");
        day = day.substring(2);

        String sec = ExtFunc.getDateStr(new Date(), "HHmmss");
        //SV-分店编号-客户端编号-日期-时间-00
        return String.format("SV%s%s%s%s00", userLoginInfo.branchCode, clientInfo.clientCode, day, sec);
    }

    public static String getLossReportBillNo() {
        ClientInfo clientInfo = DbBase.getClientInfo();
        UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        if (clientInfo == null || userLoginInfo == null) {
            return "";
        }

        String day = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd");
        day = day.replace("-", "");
        day = day.replace("-", "");
        day = day.substring(2);

        String sec = ExtFunc.getDateStr(new Date(), "HHmmss");
        //SA-客户端编号-日期-时间
        return String.format("SA%s%s%s", clientInfo.clientCode, day, sec);
    }
}
