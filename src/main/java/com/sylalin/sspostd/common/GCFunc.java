/*
 * Stores and reads the point-of-sale terminal's settings as string key/value system parameters
 * through DbBase, each as a typed static getter and setter pair. Setters turn ints into decimal
 * text and booleans into "1"/"0" or "Y"/"N", depending on the key, and getters pass a default to
 * DbBase.getSysParam and parse the text back with ExtFunc helpers or a case-insensitive compare.
 * Session data is kept as Base64-encoded Gson JSON, and the tenant, branch, operator and terminal
 * codes come from the login and client records instead of parameters. A few getters combine
 * several parameters or the product edition, and createSign builds an MD5 signature over a sorted
 * parameter map.
 */
package com.sylalin.sspostd.common;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.pojo.SessionInfo;
import com.sylalin.util.ExtFunc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so the only shared state is the DbBase parameter store; a getter returns
 * whatever the matching setter last wrote under the same key, which is why renaming a key string
 * would orphan values already saved on a device.
 */
public class GCFunc {

    /**
     * Reads the "sessionInfo" parameter, Base64-decodes it to UTF-8 JSON and maps it with Gson
     * into SessionInfo. An empty value gives a new SessionInfo, and any exception in reading,
     * decoding or parsing is printed and also yields a new SessionInfo, so a corrupt stored value
     * acts like no session.
     */
    public static SessionInfo getSessionInfo() {
        try {
            String value = DbBase.getSysParam("sessionInfo");
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(value)) {
                // Decodes with the same Base64.DEFAULT flag setSessionInfo encodes with; changing
                // the flag on only one side breaks the round trip for values already stored.
                byte[] base64Value = Base64.decode(value, Base64.DEFAULT);
                value = new String(base64Value, StandardCharsets.UTF_8);
                return gson.fromJson(value, SessionInfo.class);
            }

            return new SessionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SessionInfo();
    }

    /**
     * Passing null stores an empty string, which getSessionInfo reads as "no session" and answers
     * with a new SessionInfo. Errors are printed and not rethrown, so the caller is not told a
     * save failed.
     */
    public static void setSessionInfo(SessionInfo sessionInfo) {
        try {
            if (sessionInfo == null) {
                DbBase.setSysParam("sessionInfo", "");
            } else {
                Gson gson = new Gson();
                String value = gson.toJson(sessionInfo);
                // Base64.DEFAULT wraps long output with line breaks; the decoder in getSessionInfo
                // accepts them, so the stored text may span several lines.
                value = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
                        Base64.DEFAULT);
                DbBase.setSysParam("sessionInfo", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHostName(String name) {
        DbBase.setSysParam("hostName", name);
    }

    public static String getHostName() {
        return DbBase.getSysParam("hostName", "");
    }

    public static void setProductType(int _ProductType) {
        DbBase.setSysParam("productType", String.valueOf(_ProductType));
    }

    // 是否星火版
    public static boolean isXyEdition() {
        // True only when the stored productType parses to 10 or 14, the same key setProductType
        // writes and getProductType reads. savingIsGive, isAllowOpenMemberTopUpGift and
        // isMemberDisplayStar branch on this result.
        int productType = ExtFunc.parseInt(DbBase.getSysParam("productType"));
        return productType == 10 || productType == 14;
    }

    public static int getProductType() {
        return ExtFunc.parseInt(DbBase.getSysParam("productType"));
    }

    public static void setIndustryId(int value) {
        DbBase.setSysParam("IndustryId", String.valueOf(value));
    }

    public static int getIndustryId() {
        return ExtFunc.parseInt(DbBase.getSysParam("IndustryId"));
    }

    public static void setAutoAccItem(boolean _isAutoAccItem) {
        DbBase.setSysParam("autoAccItem", _isAutoAccItem ? "1" : "0");
    }

    public static boolean isAutoAccItem() {
        // Defaults to "0", so the option is off on a terminal where it was never set; the compare
        // ignores case, but the setter only writes "1" or "0".
        String value = DbBase.getSysParam("autoAccItem", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setQuickMobilePay(boolean _isQuickMobilePay) {
        DbBase.setSysParam("quickMobilePay", _isQuickMobilePay ? "1" : "0");
    }

    public static boolean isQuickMobilePayEnable() {
        // Unlike most flags here the default is "1", so quick mobile pay counts as enabled until
        // setQuickMobilePay(false) stores "0".
        String value = DbBase.getSysParam("quickMobilePay", "1");
        return value.equalsIgnoreCase("1");
    }

    public static void setMustScanMemCardBeforeSale(boolean _isMustScanMemCard) {
        DbBase.setSysParam("mustScanMemeberCardBeforeSale", _isMustScanMemCard ? "1" : "0");
    }

    public static boolean isMustScanMemCardBeforeSale() {
        // The key is spelled "mustScanMemeberCardBeforeSale" in both the getter and the setter;
        // both must keep that exact spelling to reach the stored value.
        String value = DbBase.getSysParam("mustScanMemeberCardBeforeSale", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setKeepSaleManAfterPay(boolean _isKeepSaleManAfterPay) {
        DbBase.setSysParam("keepSaleManAfterPay", _isKeepSaleManAfterPay ? "1" : "0");
    }

    public static boolean isKeepSaleManAfterPay() {
        String value = DbBase.getSysParam("keepSaleManAfterPay", "0");
        return value.equalsIgnoreCase("1");
    }

    public static boolean isBarcodeSaleMode() {
        // This flag uses "Y"/"N" rather than "1"/"0"; the default "N" keeps it off, and the setter
        // writes the same letters so the compare matches.
        String value = DbBase.getSysParam("barcodeSaleMode", "N");
        return value.equalsIgnoreCase("Y");
    }

    public static void setBarcodeSaleMode(boolean _isBarcodeSaleMode) {
        DbBase.setSysParam("barcodeSaleMode", _isBarcodeSaleMode ? "Y" : "N");
    }

    public static void setCardReader(int _CardReader) {
        DbBase.setSysParam("cardReader", String.valueOf(_CardReader));
    }

    public static int getCardReader() {
        // The reader choice is stored as decimal text and parsed back with ExtFunc.parseInt,
        // defaulting to 0.
        return ExtFunc.parseInt(DbBase.getSysParam("cardReader", "0"));
    }

    // 打印纸宽，字符个数
    public static int getPrinterPaperWidth() {
        return ExtFunc.parseInt(DbBase.getSysParam("printerPaperWidth", "32"));
    }

    public static void setPrinterPaperWidth(int width) {
        DbBase.setSysParam("printerPaperWidth", String.valueOf(width));
    }

    public static String getBluetoothPrinterName() {
        return DbBase.getSysParam("bluetoothPrinterName", "");
    }

    public static void setBluetoothPrinterName(String name) {
        DbBase.setSysParam("bluetoothPrinterName", name);
    }

    public static String getWifiPrinterIP() {
        // No default is passed here, unlike getWifiPrinterPort, which falls back to "9100"; both
        // IP and port stay text and are not checked.
        return DbBase.getSysParam("wifiPrinterIp");
    }

    public static void setWifiPrinterIP(String ip) {
        DbBase.setSysParam("wifiPrinterIp", ip);
    }

    public static String getWifiPrinterPort() {
        return DbBase.getSysParam("wifiPrinterPort", "9100");
    }

    public static void setWifiPrinterPort(String port) {
        DbBase.setSysParam("wifiPrinterPort", port);
    }

    public static int getUsbPrinterProductID() {
        // Product and vendor IDs are stored as decimal text and default to "0"; both are separate
        // keys from the label printer's "LabelusbPrinter..." keys further down.
        return ExtFunc.parseInt(DbBase.getSysParam("usbPrinterProductID", "0"));
    }

    public static void setUsbPrinterProductID(int productID) {
        DbBase.setSysParam("usbPrinterProductID", String.valueOf(productID));
    }

    public static int getUsbPrinterVendorID() {
        return ExtFunc.parseInt(DbBase.getSysParam("usbPrinterVendorID", "0"));
    }

    public static void setUsbPrinterVendorID(int vendorID) {
        DbBase.setSysParam("usbPrinterVendorID", String.valueOf(vendorID));
    }


    public static String getUsbPrinterType() {
        return DbBase.getSysParam("usbPrinterType", "");
    }

    public static void setUsbPrinterType(String type) {
        DbBase.setSysParam("usbPrinterType", type);
    }

    public static String getUsbLabelPrinterManufacturerName() {
        return DbBase.getSysParam("usbPrinterManufacturerName", "");
    }

    public static void setUsbLabelPrinterManufacturerName(String name) {
        DbBase.setSysParam("usbPrinterManufacturerName", name);
    }

    public static int getBillPrintCount() {
        // Defaults to one copy per bill when nothing is stored.
        return ExtFunc.parseInt(DbBase.getSysParam("billPrintCount", "1"));
    }

    public static void setBillPrintCount(int count) {
        DbBase.setSysParam("billPrintCount", String.valueOf(count));
    }

    // 小票尾部添加空行数量
    public static int getPrintEmptyLineCount() {
        return ExtFunc.parseInt(DbBase.getSysParam("printEmptyLineCount", "3"));
    }

    public static void setPrintEmptyLineCount(int count) {
        DbBase.setSysParam("printEmptyLineCount", String.valueOf(count));
    }

    // 打印时清单显示主货号
    public static boolean isPrintItemNo() {
        String value = DbBase.getSysParam("printItemNo", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setPrintItemNo(boolean isPrintItemNo) {
        DbBase.setSysParam("printItemNo", isPrintItemNo ? "1" : "0");
    }

    // 打印时清单显示副货号
    public static boolean isPrintItemSubNo() {
        String value = DbBase.getSysParam("printItemSubNo", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setPrintItemSubNo(boolean _isPrintItemSubNo) {
        DbBase.setSysParam("printItemSubNo", _isPrintItemSubNo ? "1" : "0");
    }

    // 打印时显示原价
    public static boolean isPrintSrcPrice() {
        // The key carries an "is" prefix ("isPrintSrcPrice") unlike printItemNo and
        // printItemSubNo, so the key text must be copied exactly, not derived from the method
        // name.
        String value = DbBase.getSysParam("isPrintSrcPrice", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setPrintSrcPrice(boolean _isPrintSrcPrice) {
        DbBase.setSysParam("isPrintSrcPrice", _isPrintSrcPrice ? "1" : "0");
    }

    public static boolean isPrintSalePrice() {
        String value = DbBase.getSysParam("isPrintSalePrice", "0");
        // Tests with endsWith rather than equality; since setPrintSalePrice writes only "1" or
        // "0", both checks give the same answer for values this class stores.
        return value.endsWith("1");
    }

    public static void setPrintSalePrice(boolean isPrintSalePrice) {
        DbBase.setSysParam("isPrintSalePrice", isPrintSalePrice ? "1" : "0");
    }

    // 打印时显示会员名称
    public static boolean isPrintVipName() {
        String value = DbBase.getSysParam("isPrintVipName", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setPrintVipName(boolean _isPrintVipName) {
        DbBase.setSysParam("isPrintVipName", _isPrintVipName ? "1" : "0");
    }

    // 打印时显示售货员
    public static boolean isPrintSaleMan() {
        String value = DbBase.getSysParam("isPrintSaleMan", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setPrintSaleMan(boolean isPrintSaleMan) {
        DbBase.setSysParam("isPrintSaleMan", isPrintSaleMan ? "1" : "0");
    }

    // 打印时数量左对齐
    public static boolean isPrintQtyAlignLeft() {
        String value = DbBase.getSysParam("isPrintQtyAlignLeft", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setPrintQtyAlignLeft(boolean isPrintQtyAlignLeft) {
        DbBase.setSysParam("isPrintQtyAlignLeft", isPrintQtyAlignLeft ? "1" : "0");
    }

    public static boolean isPrintCompanyName() {
        // Defaults to "1", so the company name prints unless it was explicitly turned off.
        String value = DbBase.getSysParam("isPrintCompanyName", "1");
        return value.equalsIgnoreCase("1");
    }

    public static void setPrintCompanyName(boolean isPrintCompanyName) {
        DbBase.setSysParam("isPrintCompanyName", isPrintCompanyName ? "1" : "0");
    }

    // 0不使用打印机 其他值见driver.PRINTER
    public static void setPrinter(int _Printer) {
        DbBase.setSysParam("printer", String.valueOf(_Printer));
    }

    public static int getPrinter() {
        // Returns 0 when nothing is stored, the value the comment above setPrinter gives as "no
        // printer".
        return ExtFunc.parseInt(DbBase.getSysParam("printer", "0"));
    }

    public static boolean isPrinterEnable() {
        // Separate from the printer choice in getPrinter: a terminal can keep a configured printer
        // while this switch is off. The value is parsed as an int and compared to 1 rather than as
        // text.
        int value = ExtFunc.parseInt(DbBase.getSysParam("isPrinterEnable", "1"));
        return value == 1;
    }

    public static void setPrinterEnable(boolean isPrinterEnable) {
        DbBase.setSysParam("isPrinterEnable", isPrinterEnable ? "1" : "0");
    }


    // 0不使用款箱 其他值见device.DEVICE
    public static void setDevice(int _Device) {
        DbBase.setSysParam("device", String.valueOf(_Device));
    }

    public static int getDevice() {
        return ExtFunc.parseInt(DbBase.getSysParam("device", "0"));
    }

    // 开款箱指令
    public static String getCashBoxOpenCmd() {
        // Returns the command as stored comma-separated decimal text without parsing it; the
        // default is also text, so turning it into bytes is up to the caller.
        return DbBase.getSysParam("cashBoxOpenCmd", "27,112,0,100,100");
    }

    public static void setCashBoxOpenCmd(String _CashBoxOpenCmd) {
        DbBase.setSysParam("cashBoxOpenCmd", _CashBoxOpenCmd);
    }

    public static String getBalanceCode() {
        // The balance code is kept as text with default "22", while the M, W and C companions
        // below are parsed ints with defaults 2, 3 and 0; callers must use the matching type per
        // key.
        return DbBase.getSysParam("balanceCode", "22");
    }

    public static void setBalanceCode(String code) {
        DbBase.setSysParam("balanceCode", code);
    }

    public static int getBalanceCodeM() {
        return ExtFunc.parseInt(DbBase.getSysParam("balanceCodeM", "2"));
    }

    public static void setBalanceCodeM(int code) {
        DbBase.setSysParam("balanceCodeM", String.valueOf(code));
    }

    public static int getBalanceCodeW() {
        return ExtFunc.parseInt(DbBase.getSysParam("balanceCodeW", "3"));
    }

    public static void setBalanceCodeW(int code) {
        DbBase.setSysParam("balanceCodeW", String.valueOf(code));
    }

    public static int getBalanceCodeC() {
        return ExtFunc.parseInt(DbBase.getSysParam("balanceCodeC", "0"));
    }

    public static void setBalanceCodeC(int code) {
        DbBase.setSysParam("balanceCodeC", String.valueOf(code));
    }

    //13码的称，数量与金额，默认金额。
    public static boolean balanceCode13IsValueAmount() {
        // Defaults to "1", so the 13-digit scale code is read as an amount unless the setter
        // stored "0".
        String value = DbBase.getSysParam("balanceCode13ValueAmount", "1");
        return value.equalsIgnoreCase("1");
    }

    public static void setBalanceCode13ValueAmount(boolean _balanceCode13ValueAmount) {
        DbBase.setSysParam("balanceCode13ValueAmount", _balanceCode13ValueAmount ? "1" : "0");
    }

    // 是否称计量重量 例如打印条码、上传到PC端
    @Deprecated
    public static boolean isSendScalePc() {
        // Marked deprecated but still backed by the "isSendScalePc" key, so existing stored values
        // keep working through these two methods.
        String value = DbBase.getSysParam("isSendScalePc", "0");
        return value.equalsIgnoreCase("1");
    }

    @Deprecated
    public static void setSendScalePc(boolean _bool) {
        DbBase.setSysParam("isSendScalePc", _bool ? "1" : "0");
    }

    // 特供下传风格（下传汇总、分组、商品）
    public static boolean isSpecialDownstream() {
        // This class only reads the "bs_"-prefixed key; it has no setter here, and the default "0"
        // keeps the style off.
        String value = DbBase.getSysParam("bs_isSpecialDownstream", "0");
        return value.equalsIgnoreCase("1");
    }

    public static int getSmallChangeRound() {
        // Read-only here with default 0; the number is parsed by ExtFunc.parseInt and its meaning
        // is decided by the caller.
        return ExtFunc.parseInt(DbBase.getSysParam("SmallChangeRound", "0"));
    }

    public static String getAliPayAppId() {
        return DbBase.getSysParam("AliPayApp_Id", "");
    }

    public static String getAliPayStoreId() {
        return DbBase.getSysParam("AliStoreId", "");
    }

    /**
     * 支付商户号
     */
    public static String getSxPayAppId() {
        // Reads the "SissPayCode" key, defaulting to an empty string when unset.
        return DbBase.getSysParam("SissPayCode", "");
    }

    /*
     * 微信子商户号
     */
    public static String getWxPaySubMchId() {
        return DbBase.getSysParam("wx_sub_mch_id", "");
    }

    // 租户编号
    public static String getTenantCode() {
        // Looks up the login record on every call rather than caching it; with no record it
        // returns an empty string, otherwise the field exactly as the record holds it. The branch
        // and operator getters below follow the same pattern.
        UserLoginInfo info = DbBase.getUserLoginInfo();
        if (info == null) {
            return "";
        }

        return info.tenantCode;
    }

    // 当前组织编号
    public static String getBranchNo() {
        UserLoginInfo info = DbBase.getUserLoginInfo();
        if (info == null) {
            return "";
        }

        return info.branchCode;
    }

    // 当前组织名称
    public static String getBranchName() {
        UserLoginInfo info = DbBase.getUserLoginInfo();
        if (info == null) {
            return "";
        }

        return info.branchName;
    }

    // 操作员编号
    public static String getOperID() {
        UserLoginInfo info = DbBase.getUserLoginInfo();
        if (info == null) {
            return "";
        }

        return info.operatorCode;
    }

    public static String getPosID() {
        // Takes the terminal code from the client record instead of the login record, so it
        // depends only on the client record being present; a missing record gives an empty string.
        ClientInfo info = DbBase.getClientInfo();
        if (info == null) {
            return "";
        }

        return info.clientCode;
    }

    public static double getExchangeScoreForPaying() {
        // No default is passed, so the result is whatever ExtFunc.parseDouble makes of an unset
        // value; the worth-amount companion below defaults to "1".
        return ExtFunc.parseDouble(DbBase.getSysParam("ExchangeScoreForPaying"));
    }

    public static double getExchangeScoreWorthAmount() {
        return ExtFunc.parseDouble(DbBase.getSysParam("ExchangeScoreWorthAmount", "1"));
    }

    public static void setLastHandOverTime(String date) {
        DbBase.setSysParam("lastHandOverTime", date);
    }

    public static String getLastHandOverTime() {
        // When nothing is stored, the default is today's date formatted with a fixed "00:00:00"
        // time, i.e. the start of the current day.
        String date = DbBase.getSysParam("lastHandOverTime", ExtFunc.getDateStr(new Date(), "yyyy-MM-dd 00:00:00"));
        // Pads a value shorter than the 19-character "yyyy-MM-dd HH:mm:ss" pattern with ":00"
        // once. A stored value holding hours and minutes only (16 characters) becomes 19
        // characters; anything shorter than 16 still comes back short after the single append.
        if (date.length() < "yyyy-MM-dd HH:mm:ss".length()) {
            date += ":00";
        }

        return date;
    }

    public static void setAutoDownloadTime(String time) {
        DbBase.setSysParam("autoDownloadTime", time);
    }

    public static String getAutoDownloadTime() {
        // Defaults to "07:00" as HH:mm text; the value is returned unparsed.
        return DbBase.getSysParam("autoDownloadTime", "07:00");
    }

    public static void setPushServer(String server) {
        DbBase.setSysParam("pushServer", server);
    }

    public static String getPushServer() {
        return DbBase.getSysParam("pushServer");
    }

    public static void setWxOrderNum(int _WxOrderNum) {
        DbBase.setSysParam("wxOrderNum", String.valueOf(_WxOrderNum));
    }

    public static int getWxOrderNum() {
        return ExtFunc.parseInt(DbBase.getSysParam("wxOrderNum", "0"));
    }

    // 0不使用打印机 其他值见driver.PRINTER
    public static void setLabelPrinter(int _Printer) {
        // Label printer settings use their own keys prefixed "Label" (capital L), so they never
        // collide with the receipt printer keys above; 0 again means no printer.
        DbBase.setSysParam("Labelprinter", String.valueOf(_Printer));
    }

    public static int getLabelPrinter() {
        return ExtFunc.parseInt(DbBase.getSysParam("Labelprinter", "0"));
    }

    public static String getLabelBluetoothPrinterName()
    {
        return DbBase.getSysParam("LabelbluetoothPrinterName", "");
    }

    public static void setLabelBluetoothPrinterName(String name)
    {
        DbBase.setSysParam("LabelbluetoothPrinterName", name);
    }

    public static String getLabelWifiPrinterIP()
    {
        return DbBase.getSysParam("LabelwifiPrinterIp");
    }

    public static void setLabelWifiPrinterIP(String ip)
    {
        DbBase.setSysParam("LabelwifiPrinterIp", ip);
    }

    public static String getLabelWifiPrinterPort()
    {
        return DbBase.getSysParam("LabelwifiPrinterPort", "9100");
    }

    public static void setLabelWifiPrinterPort(String port)
    {
        DbBase.setSysParam("LabelwifiPrinterPort", port);
    }

    public static int getLabelUsbPrinterProductID()
    {
        return ExtFunc.parseInt(DbBase.getSysParam("LabelusbPrinterProductID", "0"));
    }

    public static void setLabelUsbPrinterProductID(int productID)
    {
        DbBase.setSysParam("LabelusbPrinterProductID", String.valueOf(productID));
    }

    public static int getLabelUsbPrinterVendorID()
    {
        return ExtFunc.parseInt(DbBase.getSysParam("LabelusbPrinterVendorID", "0"));
    }

    public static void setLabelUsbPrinterVendorID(int vendorID)
    {
        DbBase.setSysParam("LabelusbPrinterVendorID", String.valueOf(vendorID));
    }


    public static String getLabelUsbPrinterType()
    {
        return DbBase.getSysParam("LabelusbPrinterType", "");
    }

    public static void setLabelUsbPrinterType(String value)
    {
        DbBase.setSysParam("LabelusbPrinterType", value);
    }

    public static String getLabelUsbPrinterDetailType() {
        return DbBase.getSysParam("LabelusbPrinterDetailType", "");
    }

    public static void setLabelUsbPrinterDetailType(String value) {
        DbBase.setSysParam("LabelusbPrinterDetailType", value);
    }

    public static void setLabelWidth(int labelWidth) {
        DbBase.setSysParam("labelWidth", String.valueOf(labelWidth));
    }

    public static int getLabelWidth() {
        // Label size and gap default to 40, 30 and 5; the units are not set here, and callers must
        // use the same units when saving.
        return ExtFunc.parseInt(DbBase.getSysParam("labelWidth", "40"));
    }

    public static void setLabelHeight(int labelHeight) {
        DbBase.setSysParam("labelHeight", String.valueOf(labelHeight));
    }

    public static int getLabelHeight() {
        return ExtFunc.parseInt(DbBase.getSysParam("labelHeight", "30"));
    }

    public static void setLabelGap(int labelHeight) {
        // Writes the "labelGap" key even though the parameter is named labelHeight; getLabelGap
        // reads the same key.
        DbBase.setSysParam("labelGap", String.valueOf(labelHeight));
    }

    public static int getLabelGap() {
        return ExtFunc.parseInt(DbBase.getSysParam("labelGap", "5"));
    }

    // 非星火版始终为true
    public static boolean savingIsGive() {
        // Only the edition recognised by isXyEdition consults "SavingIsGive", and then an unset
        // key counts as "Y", so the result is true unless "N" or other text is stored there.
        if (!isXyEdition()) {
            return true;
        }

        String value = DbBase.getSysParam("SavingIsGive", "Y");
        return value.equalsIgnoreCase("Y");
    }

    // 是否开通会员预存
    public static boolean isMemberSavingOpen() {
        String value = DbBase.getSysParam("IsMemberSavingOpen");
        // No default is passed; any stored case of "Y" turns member saving on.
        return value.equalsIgnoreCase("Y");
    }

    // 会员充值列表是否显示赠送礼包
    public static boolean isAllowOpenMemberTopUpGift() {
        // The reverse of savingIsGive: the edition recognised by isXyEdition always answers true,
        // and the others read "IsAllowOpenMemberTopUpGift" with default "N".
        if (isXyEdition()) {
            return true;
        }

        String value = DbBase.getSysParam("IsAllowOpenMemberTopUpGift", "N");
        return value.equalsIgnoreCase("Y");
    }

    // 会员充值、会员信息弹窗中，金额、密码是否支持触屏键盘
    public static boolean isMemberKeyboardEnabled() {
        String value = DbBase.getSysParam("IsMemberKeyboardEnabled", "N");
        return value.equalsIgnoreCase("Y");
    }

    // 会员预存弹窗中，金额是否支持触屏键盘
    public static boolean isSavingKeyboardEnabled() {
        String value = DbBase.getSysParam("IsSavingKeyboardEnabled", "N");
        return value.equalsIgnoreCase("Y");
    }

    public static boolean isGiveChange() {
        String value = DbBase.getSysParam("IsGiveChange", "N");
        return value.equalsIgnoreCase("Y");
    }

    //电子秤配置
    public static void setWeightScale(int weightScale) {
        DbBase.setSysParam("weightScale", String.valueOf(weightScale));
    }

    public static int getWeightScale() {
        // The scale choice defaults to 0 and the weight precision at getWeightRound defaults to 3;
        // both are parsed ints.
        return ExtFunc.parseInt(DbBase.getSysParam("weightScale", "0"));
    }

    public static void setWeightRound(int weightRound) {
        DbBase.setSysParam("weightRound", String.valueOf(weightRound));
    }

    public static int getWeightRound() {
        return ExtFunc.parseInt(DbBase.getSysParam("weightRound", "3"));
    }

    //是否启用连续称重
    public static void setContinuousWeighingEnable(boolean _continuousWeighing) {
        DbBase.setSysParam("continuousWeighing", _continuousWeighing ? "1" : "0");
    }

    public static boolean isContinuousWeighingEnable() {
        String value = DbBase.getSysParam("continuousWeighing", "0");
        // Uses equals, not equalsIgnoreCase, so only the exact "1" the setter writes turns
        // continuous weighing on.
        return value.equals("1");
    }

    //设置连续称重最大称量值
    public static void setContinuousWeightMaxValue(int _continuousWeightMaxValue) {
        DbBase.setSysParam("continuousWeightMaxValue", String.valueOf(_continuousWeightMaxValue));
    }

    public static int getContinuousWeightMaxValue() {
        // Defaults to 15 when no maximum is stored; the unit is not set here.
        return ExtFunc.parseInt(DbBase.getSysParam("continuousWeightMaxValue", "15"));
    }

    //重量是否启用取舍
    public static boolean isWeighRoundEnable() {
        String value = DbBase.getSysParam("weighRoundEnable", "0");
        return value.equals("1");
    }

    public static void setWeighRoundEnable(boolean _weighRoundEnable) {
        DbBase.setSysParam("weighRoundEnable", _weighRoundEnable ? "1" : "0");
    }

    public static boolean isKgToCattyEnable() {
        // Same exact "1" compare as the other weighing flags; default "0" leaves the kg-to-catty
        // conversion off.
        String value = DbBase.getSysParam("KgToCatty", "0");
        return value.equals("1");
    }

    public static void setKgToCattyEnable(boolean value) {
        DbBase.setSysParam("KgToCatty", value ? "1" : "0");
    }

    //取舍模式，0-舍、1-入、2-四舍五入
    public static int getWeighRoundMode() {
        return ExtFunc.parseInt(DbBase.getSysParam("weighRoundMode", "0"));
    }

    public static void setWeighRoundMode(int _weighRoundMode) {
        DbBase.setSysParam("weighRoundMode", String.valueOf(_weighRoundMode));
    }

    // 按键名排序拼接 key=value&，末尾追加 key 后取 MD5
    public static String createSign(HashMap<String, String> map, String key) {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<String> list = new ArrayList<>(map.keySet());
        // Collections.sort uses String natural order, so keys sort case-sensitively with uppercase
        // before lowercase; the signing side must sort the same way.
        Collections.sort(list);
        for (String s : list) {
            // Every entry, including the last, is followed by "&", so the "key=" part joins
            // cleanly. For map {b=2, a=1} and key "k" the signed text is "a=1&b=2&key=k"; an empty
            // map signs just "key=k".
            stringBuilder.append(s).append("=").append(map.get(s)).append("&");
        }
        stringBuilder.append("key=").append(key);
        return ExtFunc.MD5(stringBuilder.toString());
    }

    //一次执行多项赠送（促销方案、促销赠品）
    public static boolean isMultipleGivePlanPromotionSelEnable() {
        String value = DbBase.getSysParam("IsPromotionMulitiSelect", "N");
        return value.equalsIgnoreCase("Y");
    }

    public static boolean isMultipleGiveItemSelEnalbe() {
        String value = DbBase.getSysParam("IsPromotionGiftMulitiSelect", "N");
        return value.equalsIgnoreCase("Y");
    }

    public static boolean isAllowPriceSale() {
        // Requires both the "IsAutoPriceCreate" flag set to "Y" and a positive maxPriceSaleValue;
        // with AutoPrice stored as "0" the feature stays off even when the flag is "Y".
        boolean bDevice = DbBase.getSysParam("IsAutoPriceCreate", "N").equalsIgnoreCase("Y");
        return bDevice && (maxPriceSaleValue() > 0d);
    }

    public static double maxPriceSaleValue() {
        // Defaults to 200 when "AutoPrice" is unset, so enabling the flag alone is enough to allow
        // price sales.
        return ExtFunc.parseDouble(DbBase.getSysParam("AutoPrice", "200"));
    }

    public static void setSecondaryPlayTime(int value) {
        DbBase.setSysParam("secondaryDisplayTime", String.valueOf(value));
    }

    public static int getSecondaryPlayTime() {
        return ExtFunc.parseInt(DbBase.getSysParam("secondaryDisplayTime", "10"));
    }

    public static int vipScoreCalType() {
        // The three score settings have no setters here and default to 0; the unit is parsed as a
        // double, type and range as ints.
        return ExtFunc.parseInt(DbBase.getSysParam("ScoreType", "0"));
    }

    public static double vipScoreCalUnit() {
        return ExtFunc.parseDouble(DbBase.getSysParam("ScoreCardinal", "0"));
    }

    public static int vipScoreCalRange() {
        return ExtFunc.parseInt(DbBase.getSysParam("ScoreRang", "0"));
    }

    public static boolean isScorePayingNoScoring() {
        // Defaults to "Y", so paying with points earns no points unless the parameter says
        // otherwise.
        String value = DbBase.getSysParam("IsScorePayingNoScoring", "Y");
        return value.equalsIgnoreCase("Y");
    }

    //会员信息不显示会员卡号
    public static boolean isMemberDisplayStar() {
        String value;
        // The two editions keep this choice under different keys, "HideMemberNo" and
        // "IsMemberDisplay", both defaulting to "Y"; changing the edition switches which stored
        // value is used.
        if (isXyEdition()) {
            value = DbBase.getSysParam("HideMemberNo", "Y");
        } else {
            value = DbBase.getSysParam("IsMemberDisplay", "Y");
        }

        return value.equalsIgnoreCase("Y");
    }

    // 是否使用http log
    public static boolean isHttpLogEnable() {
        String value = DbBase.getSysParam("isHttpLogEnable", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setHttpLogEnable(boolean enable) {
        DbBase.setSysParam("isHttpLogEnable", enable ? "1" : "0");
    }

    // 是否允许使用积分支付
    public static boolean isAllowScorePaying() {
        String value = DbBase.getSysParam("IsAllowScorePaying", "N");
        return value.equalsIgnoreCase("Y");
    }

    // 第二屏是否覆盖在现有全屏之上显示
    public static void setSecondScreenOverlay(boolean enable) {
        DbBase.setSysParam("secondScreenOverlay", enable ? "1" : "0");
    }

    public static boolean isSecondScreenOverlay() {
        // Parses the flag as an int and compares to 1, so it reads the "1"/"0" text the setter
        // writes.
        return ExtFunc.parseInt(DbBase.getSysParam("secondScreenOverlay", "0")) == 1;
    }

    // 第二屏是否显示原始下载路径
    public static void setSecondScreenDisplayRaw(boolean enable) {
        DbBase.setSysParam("secondScreenDisplayRaw", enable ? "1" : "0");
    }

    public static boolean isSecondScreenDisplayRaw() {
        return ExtFunc.parseInt(DbBase.getSysParam("secondScreenDisplayRaw", "0")) == 1;
    }

    // 是否开启非条码商品自动生成条码
    public static boolean isAutoNoneBarcodeSale() {
        String value = DbBase.getSysParam("IsAutoBarcode", "N");
        return value.equalsIgnoreCase("Y");
    }

    // 条码秤热键码是否等于商品编码
    public static boolean isBarcodeScaleHotKeyEqualCode() {
        // Defaults to "1", so the hotkey is treated as equal to the item code until the setter
        // stores "0".
        return ExtFunc.parseInt(DbBase.getSysParam("isBarcodeScaleHotKeyEqualCode", "1")) == 1;
    }

    public static void setBarcodeScaleHotKeyEqualCode(boolean value) {
        DbBase.setSysParam("isBarcodeScaleHotKeyEqualCode", value ? "1" : "0");
    }

    public static String getPayDeviceId() {
        return DbBase.getSysParam("payDeviceId", "");
    }

    public static void setPayDeviceId(String id) {
        DbBase.setSysParam("payDeviceId", id);
    }

    public static void setCurrentDomain(String name) {
        DbBase.setSysParam("currentDomain", name);
    }

    public static String getCurrentDomain() {
        return DbBase.getSysParam("currentDomain", "");
    }

    public static boolean isDownloadOnlyFirstLogin() {
        String value = DbBase.getSysParam("downloadOnlyFirstLogin", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setDownloadOnlyFirstLogin(boolean value) {
        DbBase.setSysParam("downloadOnlyFirstLogin", value ? "1" : "0");
    }

    public static void setLoginDate(String date) {
        DbBase.setSysParam("loginDate", date);
    }

    public static String getLoginDate() {
        return DbBase.getSysParam("loginDate", "");
    }

    public static void setAdditionDomains(String domains) {
        DbBase.setSysParam("additionDomains", domains);
    }

    public static String getAdditionDomains() {
        return DbBase.getSysParam("additionDomains", "");
    }

    // 会员信息是否使用手机号作为会员编号
    public static boolean isPhoneAsVipNoCheckBox() {
        String value = DbBase.getSysParam("UsePhoneAsMemberNo", "Y");
        // Uses "Y"/"N" text, default "Y", and the setter writes the same letters.
        return value.equalsIgnoreCase("Y");
    }

    public static void setPhoneAsVipNoCheckBox(boolean value) {
        DbBase.setSysParam("UsePhoneAsMemberNo", value ? "Y" : "N");
    }

    // 是否使用TTS播放
    public static void setUseTts(boolean value) {
        DbBase.setSysParam("useTts", value ? "1" : "0");
    }

    public static boolean isUseTts() {
        String value = DbBase.getSysParam("useTts", "0");
        return value.equalsIgnoreCase("1");
    }

    public static boolean isAgreeCheckBoxOn() {
        String value = DbBase.getSysParam("agreeCheckBoxOn", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setAgreeCheckBoxOn(boolean enable) {
        DbBase.setSysParam("agreeCheckBoxOn", enable ? "1" : "0");
    }

    // SAAS单号末尾的数字，是否改为从0到9十个随机数
    public static boolean isBillNoTailRandom() {
        // Defaults to "0", so the bill-number tail stays as generated unless enabled.
        String value = DbBase.getSysParam("isBillNoTailRandom", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setBillNoTailRandom(boolean enable) {
        DbBase.setSysParam("isBillNoTailRandom", enable ? "1" : "0");
    }

    //统计报表收银日报金额是否显示为星号
    public static boolean isCashierRptAmtAsStar() {
        String value = DbBase.getSysParam("isCashierRptAmtAsStar", "0");
        return value.equalsIgnoreCase("1");
    }

    public static void setCashierRptAmtAsStar(boolean enable) {
        DbBase.setSysParam("isCashierRptAmtAsStar", enable ? "1" : "0");
    }

    // 盘点时是否自动累加
    public static boolean isStocktakingAutoAcc() {
        String value = DbBase.getSysParam("isStocktakingAutoAcc", "1");
        return value.equalsIgnoreCase("1");
    }

    public static void setStocktakingAutoAcc(boolean enable) {
        DbBase.setSysParam("isStocktakingAutoAcc", enable ? "1" : "0");
    }

    //生鲜模式是否显示图像
    public static Boolean isFreshModeDisplayImage() {
        // Returns a boxed Boolean built from an exact "1" compare; the value comes from equals on
        // a String, so it is never null.
        return DbBase.getSysParam("isFreshModeDisplayImage", "0").equals("1");
    }

    public static void setFreshModeDisplayImage(boolean enable) {
        DbBase.setSysParam("isFreshModeDisplayImage", enable ? "1" : "0");
    }

    //会员查询按钮模糊查询
    public static boolean isShowVipFuzzyQueryButton() {
        return DbBase.getSysParam("isShowVipFuzzyQueryButton", "0").equals("1");
    }

    public static void setShowVipFuzzyQueryButton(boolean enable) {
        DbBase.setSysParam("isShowVipFuzzyQueryButton", enable ? "1" : "0");
    }

    public static boolean isLockScreenEnable() {
        return DbBase.getSysParam("isLockScreenEnable", "0").equalsIgnoreCase("1");
    }

    public static void setLockScreenEnable(boolean enable) {
        DbBase.setSysParam("isLockScreenEnable", enable ? "1" : "0");
    }

    public static int getLockScreenTime() {
        // Lock-screen delay defaults to 15; the unit is not set here and the enable switch is
        // stored separately under "isLockScreenEnable".
        return ExtFunc.parseInt(DbBase.getSysParam("LockScreenTime", "15"));
    }

    public static void setLockScreenTime(int time) {
        DbBase.setSysParam("LockScreenTime", String.valueOf(time));
    }

    // 进入收银界面显示上笔交易信息
    public static boolean isShowLastBillInfo() {
        return DbBase.getSysParam("isShowLastBillInfo", "0").equalsIgnoreCase("1");
    }

    public static void setShowLastBillInfo(boolean enable) {
        DbBase.setSysParam("isShowLastBillInfo", enable ? "1" : "0");
    }

    //星火版零钱包余额，0-不显示，1-显示已关联的余额，2-显示存在余额
    public static int getChangePurseParam() {
        // Read-only here; the stored number selects among the modes listed in the comment above,
        // defaulting to 0.
        return ExtFunc.parseInt(DbBase.getSysParam("MemberLooseChange", "0"));
    }

    // Top堆头
    public static boolean isTopSellerEnable() {
        return DbBase.getSysParam("isTopSellerEnable", "0").equalsIgnoreCase("1");
    }

    public static void setTopSellerEnable(boolean enable) {
        DbBase.setSysParam("isTopSellerEnable", enable ? "1" : "0");
    }

    // LongFly AI 校正区域
    public static void setLongFlyAICalibrateArea(int left, int top, int width, int height) {
        // Builds the JSON text by formatting the four ints into a fixed template with the keys
        // left, top, width and height, the same keys as the getter's default.
        String param = String.format("{\"left\":%d, \"top\":%d, \"width\":%d, \"height\":%d}", left, top, width, height);
        DbBase.setSysParam("LongFlyAICalibrateArea", param);
    }

    public static JSONObject getLongFlyAICalibrateArea() {
        // Used when nothing is stored: left 20, top 15, width 600, height 450.
        String def = "{\"left\":20, \"top\":15, \"width\":600, \"height\":450}";
        String param = DbBase.getSysParam("LongFlyAICalibrateArea", def);

        try {
            // Stored text that is not valid JSON is printed and turned into an empty JSONObject,
            // so callers must expect the four keys to be missing.
            return new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    public static boolean isLabelPrintCnPrice() {
        return DbBase.getSysParam("isLabelPrintCnPrice", "0").equalsIgnoreCase("1");
    }

    public static void setLabelPrintCnPrice(boolean enable) {
        DbBase.setSysParam("isLabelPrintCnPrice", enable ? "1" : "0");
    }

    // 是否使用va2.5
    public static void setVa25(boolean enable) {
        DbBase.setSysParam("va25", enable ? "1" : "0");
    }

    public static boolean isVa25() {
        // No default is passed, unlike most flags in this class; only a stored "1", in any case,
        // counts as on.
        return DbBase.getSysParam("va25").equalsIgnoreCase("1");
    }

    public static void setCheckTdResult(String code) {
        DbBase.setSysParam("CheckTdResult", code);
    }

    public static String getCheckTdResult() {
        return DbBase.getSysParam("CheckTdResult", "");
    }

    public static int getCameraType() {
        return ExtFunc.parseInt(DbBase.getSysParam("cameraType", "0"));
    }

    public static void setCameraType(int _cameraType) {
        DbBase.setSysParam("cameraType", String.valueOf(_cameraType));
    }

    // 点击退出按钮时，是否显示确认框
    public static boolean isShowExitConfirmDialog() {
        return DbBase.getSysParam("isShowExitConfirmDialog", "0").equalsIgnoreCase("1");
    }

    public static void setShowExitConfirmDialog(boolean enable) {
        DbBase.setSysParam("isShowExitConfirmDialog", enable ? "1" : "0");
    }

    public static String getUsbScaleType() {
        return DbBase.getSysParam("usbScaleType", "");
    }

    public static void setUsbScaleType(String type) {
        DbBase.setSysParam("usbScaleType", type);
    }

    // 广告图片地址，按行保存
    public static void setAdImageUrls(ArrayList<String> urls) {
        // Writes each URL followed by a newline, so the stored text ends with "\n"; an empty list
        // stores an empty string.
        StringBuilder result = new StringBuilder();
        for (String url : urls) {
            result.append(url).append("\n");
        }

        DbBase.setSysParam("AdImageUrls", result.toString());
    }

    public static ArrayList<String> getAdImageUrls() {
        ArrayList<String> result = new ArrayList<>();
        String value = DbBase.getSysParam("AdImageUrls", "");
        // Splitting drops the trailing empty piece, and isEmpty skips blank lines in the middle.
        // For "a.png\nhttps-prefixed-entry\n" the result is ApplicationEx.fullUrl("a.png")
        // followed by the https entry unchanged, since the "http" prefix test also matches
        // "https".
        for (String url : value.split("\n")) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http")) {
                    result.add(url);
                } else {
                    result.add(ApplicationEx.fullUrl(url));
                }
            }
        }

        return result;
    }

    public static void setBagItemInfos(String infos) {
        DbBase.setSysParam("bagItemInfos", infos);
    }

    public static String getBagItemInfos() {
        // Stored and returned as raw text; its format is handled by the caller.
        return DbBase.getSysParam("bagItemInfos");
    }

    public static int getFaceType() {
        return ExtFunc.parseInt(DbBase.getSysParam("faceType", "0"));
    }

    public static void setFaceType(int _faceType) {
        DbBase.setSysParam("faceType", String.valueOf(_faceType));
    }

    // 本地直接查询商品库
    public static boolean isItemQueryLocal() {
        return DbBase.getSysParam("itemQueryLocal", "0").equalsIgnoreCase("1");
    }

    public static void setItemQueryLocal(boolean enable) {
        DbBase.setSysParam("itemQueryLocal", enable ? "1" : "0");
    }

    public static boolean isFreshMode() {
        return DbBase.getSysParam("isFreshMode", "0").equalsIgnoreCase("1");
    }

    public static void setFreshMode(boolean enable) {
        DbBase.setSysParam("isFreshMode", enable ? "1" : "0");
    }

    // 是否为生鲜专用POS
    public static void setFreshOnly(boolean enable) {
        DbBase.setSysParam("FreshOnly", enable ? "1" : "0");
    }

    public static boolean isFreshOnly() {
        return DbBase.getSysParam("FreshOnly", "0").equalsIgnoreCase("1");
    }

    public static boolean isJuicePrintEnable() {
        // Exact "1" compare; default "0" leaves juice printing off.
        return DbBase.getSysParam("isJuicePrintEnable", "0").equals("1");
    }

    public static void setJuicePrintEnable(boolean enable) {
        DbBase.setSysParam("isJuicePrintEnable", enable ? "1" : "0");
    }

    public static String getSerialPrinterComName() {
        return DbBase.getSysParam("serialPrinterComName", "");
    }

    public static void setSerialPrinterComName(String serialPrinterComName) {
        DbBase.setSysParam("serialPrinterComName", serialPrinterComName);
    }

    public static String getSerialPrinterBaud() {
        // The baud rate is kept as text with default "9600" and is not parsed here.
        return DbBase.getSysParam("serialPrinterBaud", "9600");
    }

    public static void setSerialPrinterBaud(String baud) {
        DbBase.setSysParam("serialPrinterBaud", baud);
    }

    public static boolean isHideNavigationBar() {
        return DbBase.getSysParam("isHideNavigationBar", "0").equalsIgnoreCase("1");
    }

    public static void setHideNavigationBar(boolean enable) {
        DbBase.setSysParam("isHideNavigationBar", enable ? "1" : "0");
    }

    public static void setLoginTime(String loginTime) {
        DbBase.setSysParam("loginTime", loginTime);
    }

    public static String getLoginTime() {
        return DbBase.getSysParam("loginTime");
    }

    public static boolean isPlayVoice() {
        return DbBase.getSysParam("isPlayVoice", "0").equalsIgnoreCase("1");
    }

    public static void setPlayVoice(boolean enable) {
        DbBase.setSysParam("isPlayVoice", enable ? "1" : "0");
    }

    public static boolean isHideLoginButton() {
        return DbBase.getSysParam("isHideLoginButton", "0").equalsIgnoreCase("1");
    }

    public static void setHideLoginButton(boolean enable) {
        DbBase.setSysParam("isHideLoginButton", enable ? "1" : "0");
    }

    public static boolean isAutoDownload() {
        return DbBase.getSysParam("isAutoDownload", "0").equalsIgnoreCase("1");
    }

    public static void setAutoDownload(boolean enable) {
        DbBase.setSysParam("isAutoDownload", enable ? "1" : "0");
    }

    public static void setRptApi(String rptApi) {
        DbBase.setSysParam("rptApi", rptApi);
    }

    public static String getRptApi() {
        return DbBase.getSysParam("rptApi", "");
    }

    /**
     * Writes the status number read by isUnionPayEnable when the union pay type is not 1.
     */
    public static void setUnionPayStatus(int unionPayStatus) {
        DbBase.setSysParam("UnionPayStatus", String.valueOf(unionPayStatus));
    }

    public static boolean isUnionPayEnable() {
        // The "YLP" payment is looked up first but only used after the code check. With an empty
        // "DOWN_UnionPayCode" the answer is false whatever else is stored.
        Payment payment = DbBase.getPayment("YLP");
        String code = DbBase.getSysParam("DOWN_UnionPayCode", "");
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        int unionPayType = ExtFunc.parseInt(DbBase.getSysParam("DOWN_UnionPayType", "0"));
        // With type 1 the status is ignored and only the "YLP" payment record decides; with any
        // other type both a status of at least 1 and the payment record are needed. For example,
        // type 0 with status 0 gives false even when the payment exists.
        if (unionPayType == 1) {
            // 强制显示银联支付
            return payment != null;
        }

        // UnionPayStatus>=1 时支持银联
        return ExtFunc.parseInt(DbBase.getSysParam("UnionPayStatus", "0")) >= 1 && payment != null;
    }

    // 电子发票 自动开具发票
    public static boolean isAutoElectronicInvoicing() {
        return DbBase.getSysParam("DOWN_AutoElectronicInvoicing", "N").equalsIgnoreCase("Y");
    }

    // 电子发票 手动开具发票
    public static boolean isManualElectronicInvoicing() {
        return DbBase.getSysParam("DOWN_ManualElectronicInvoicing", "N").equalsIgnoreCase("Y");
    }

    // 电子发票 根据付款方式开具发票
    public static boolean isElectronicInvoicingByPayment() {
        return DbBase.getSysParam("DOWN_ElectronicInvoicingByPayment", "N").equalsIgnoreCase("Y");
    }

    public static int getElectronicInvoicingValidate() {
        // The validation setting has no setter here and defaults to 0.
        return ExtFunc.parseInt(DbBase.getSysParam("DOWN_ElectronicInvoicingValidate", "0"));
    }

    public static String getBranchDutyParagraphManageShopId() {
        return DbBase.getSysParam("BranchDutyParagraphManageShopId", "");
    }

    public static boolean isPrintBarcode() {
        return DbBase.getSysParam("PrintBillNoBarcode", "0").equalsIgnoreCase("1");
    }

    /**
     * Despite its name this is the setter for the "PrintBillNoBarcode" flag; it prints nothing.
     */
    public static void printBarcode(boolean isPrint) {
        DbBase.setSysParam("PrintBillNoBarcode", isPrint ? "1" : "0");
    }

    public static String getPayVersion() {
        // Returns a fixed string and does not touch the parameter store.
        return "20160701";
    }

    // 发布促销方案是否强制清空前面的促销方案
    public static boolean pubPlanForceClearPromotion() {
        // Returns false on every call; no stored parameter affects it.
        return false;
    }
}
