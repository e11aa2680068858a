/*
 * Builds the text of point-of-sale printouts and sends it line by line through the PrintBase
 * output calls such as PrintLeftString, PrintCenterString, PrintOneLine and PrintCut. The
 * printouts are sale receipts, online order slips, member top-up, score and time-card vouchers,
 * cashier reconciliation reports, gift exchange, storage deposit and pickup slips, and invoicing
 * slips. Title, branch and footer texts come from system parameters read once in the constructor.
 * Other layout choices are asked of GCFunc at print time: copy count, column set, barcode and
 * trailing blank lines. Each section of the sale receipt turns on scaling with its own
 * PrintItemFormat sizes and turns it off before the next. Column tables come from
 * makeListItemGeneral with byte widths derived from bytesOfLine.
 */
package com.sylalin.sspostd.printer;

import android.content.Context;
import android.text.TextUtils;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.CardItem;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.PrintItemFormat;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.pojo.CashierReport;
import com.sylalin.sspostd.pojo.PaymentSummery;
import com.sylalin.sspostd.pojo.PushGoodItem;
import com.sylalin.sspostd.pojo.VipGift;
import com.sylalin.sspostd.pojo.WeiXinOrder;
import com.sylalin.util.ExtFunc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class PrintFun extends PrintBase {
    /**
     * Taken from DbBase when the printer object is created, so vouchers and reports show the
     * operator and branch of that moment, not of any later login.
     */
    private final UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();

    /**
     * These settings are fetched once in the constructor; a parameter changed afterwards is not
     * seen until a new PrintFun is built.
     */
    private final String billPrintTitle;
    private final String billPrintBranch;
    /**
     * Holds a flag text; printSaleBill prints separate total and discount lines only when it
     * equals "Y", in any letter case.
     */
    private final String isPrintSumDiscount;
    /**
     * Up to eight footer lines, printed centered in this order at the end of a sale receipt; empty
     * ones are skipped.
     */
    private final String billPrintFooter1;
    private final String billPrintFooter2;
    private final String billPrintFooter3;
    private final String billPrintFooter4;
    private final String billPrintFooter5;
    private final String billPrintFooter6;
    private final String billPrintFooter7;
    private final String billPrintFooter8;

    public PrintFun(Context context) {
        super(context);

        // An empty title is skipped by the printers, while the branch line is printed
        // unconditionally.
        this.billPrintTitle = DbBase.getSysParam("BillPrintTitle");
        this.billPrintBranch = DbBase.getSysParam("BillPrintBranch");
        this.isPrintSumDiscount = DbBase.getSysParam("IsPrintSumDiscount");

        this.billPrintFooter1 = DbBase.getSysParam("BillPrintFooter1");
        this.billPrintFooter2 = DbBase.getSysParam("BillPrintFooter2");
        this.billPrintFooter3 = DbBase.getSysParam("BillPrintFooter3");
        this.billPrintFooter4 = DbBase.getSysParam("BillPrintFooter4");
        this.billPrintFooter5 = DbBase.getSysParam("BillPrintFooter5");
        this.billPrintFooter6 = DbBase.getSysParam("BillPrintFooter6");
        this.billPrintFooter7 = DbBase.getSysParam("BillPrintFooter7");
        this.billPrintFooter8 = DbBase.getSysParam("BillPrintFooter8");
    }

    /**
     * Same receipt without the invoicing QR code; passing null makes the QR block skip.
     */
    public void printSaleBill(SaleBill saleBill, ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList, boolean reprint) {
        printSaleBill(saleBill, saleFlowList, payFlowList, reprint, null);
    }

    /**
     * Prints GCFunc.getBillPrintCount() full copies of the receipt, each ending with a cut. Each
     * copy has a title, header, item table, amount summary and payments, then an optional member
     * block, footers, an optional barcode and QR code, and blank lines. Any exception stops the
     * remaining output of all copies and is only logged.
     */
    public void printSaleBill(SaleBill saleBill,
                              ArrayList<SaleFlow> saleFlowList,
                              ArrayList<PayFlow> payFlowList,
                              boolean reprint,
                              String qrCode) {
        try {
            int count = GCFunc.getBillPrintCount();
            // Post-decrement test: a count of 2 runs the body twice (2>0, then 1>0, then 0 stops);
            // zero or a negative count prints nothing at all.
            while (count-- > 0) {
                // title
                PrintItemFormat.Format fmt = PrintItemFormat.GET("PrintFormatTitle");

                // Title lines use the PrintFormatTitle scale, which is switched off before the
                // header sets its own PrintFormatHeader scale.
                enableDoubleScale(fmt.w, fmt.h);
                if (!TextUtils.isEmpty(billPrintTitle)) {
                    PrintCenterString(billPrintTitle);
                }
                PrintCenterString(billPrintBranch);
                // Reprinted receipts carry a centered marker line under the branch name.
                if (reprint) {
                    PrintCenterString("*重打印小票*");
                }
                disableDoubleScale();

                // header
                PrintItemFormat.Format fmtHeader = PrintItemFormat.GET("PrintFormatHeader");
                enableDoubleScale(fmtHeader.w, fmtHeader.h);

                PrintLeftString("单号:" + saleBill.billNo);

                // Falls back to the current time when the bill has no operation date, so the time
                // line is never left without a value.
                if (!TextUtils.isEmpty(saleBill.operDate)) {
                    PrintLeftString("时间:" + saleBill.operDate);
                } else {
                    PrintLeftString("时间:" + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
                }

                // The salesperson goes in a second column only when the setting is on and a name
                // exists; otherwise the cashier line stands alone.
                if (GCFunc.isPrintSaleMan() && !TextUtils.isEmpty(saleBill.saleManName)) {
                    PrintLeftString(make2AlignSideLeft("收银员:" + saleBill.operatorCode, "营业员:" + saleBill.saleManName));
                } else {
                    PrintLeftString("收银员:" + saleBill.operatorCode);
                }

                disableDoubleScale();
                PrintOneLine();

                // sale flow list
                fmt = PrintItemFormat.GET("PrintFormatSaleFlow");

                enableDoubleScale(fmt.w, fmt.h);
                // Chooses the 3- or 4-column item table; the callee toggles scaling for its own
                // heading and returns with PrintFormatSaleFlow scaling on, which is switched off
                // right after.
                printSaleBillItemInfo(saleFlowList);
                disableDoubleScale();
                PrintOneLine();


                // dTotal counts each line at the higher of original and selling price, while
                // dAmount sums the charged amounts. Example: qty 2, originalPrice 5, price 4,
                // amount 8 adds 10 to dTotal and 8 to dAmount, a discount of 2. A line sold above
                // its original price is counted at the selling price instead.
                double dTotal = 0;
                double dAmount = 0;
                for (SaleFlow flow : saleFlowList) {
                    dTotal += flow.qty * (flow.originalPrice > flow.price ? flow.originalPrice : flow.price);
                    dAmount += flow.amount;
                }

                double disAmount = dTotal - dAmount;
                // Rounded to 2 decimals so tiny floating-point residue left by the subtraction is
                // not taken as a discount by the > 0 test below.
                disAmount = ExtFunc.round(disAmount, 2);


                // pay flow list
                fmt = PrintItemFormat.GET("PrintFormatPayFlow");
                enableDoubleScale(fmt.w, fmt.h);
                // With the setting on and a positive discount, three lines show list total,
                // discount and amount due; in every other case only the amount due is printed.
                if (isPrintSumDiscount.equalsIgnoreCase("Y")) {
                    // == 打印折扣金额
                    if (disAmount > 0) {
                        PrintLeftString(makeAlignSideLeft("合计", ExtFunc.formatDoubleValueEx(dTotal)));
                        PrintLeftString(makeAlignSideLeft("优惠", ExtFunc.formatDoubleValueEx(disAmount)));
                        PrintLeftString(makeAlignSideLeft("应收", ExtFunc.formatDoubleValueEx(dAmount)));
                    } else {
                        // == 无折扣金额
                        PrintLeftString(makeAlignSideLeft("应收", ExtFunc.formatDoubleValueEx(dAmount)));
                    }
                } else {
                    PrintLeftString(makeAlignSideLeft("应收", ExtFunc.formatDoubleValueEx(dAmount)));
                }
                // Payment lines print under the same PrintFormatPayFlow scale set above.
                printSaleBillPayFlow(saleBill, payFlowList);

                // The member block appears only for bills with a member code; scaling is dropped
                // for the separator and the pay-flow scale restored for the member lines.
                if (!TextUtils.isEmpty(saleBill.memberCode)) {
                    disableDoubleScale();
                    PrintOneLine();

                    enableDoubleScale(fmt.w, fmt.h);

                    PrintLeftString(makeAlignSideLeft("会员", ExtFunc.flatVipCodeStrCenter2Start(saleBill.memberCode)));

                    // The name needs both a non-empty value and the print-name setting.
                    if (!TextUtils.isEmpty(saleBill.memberName) && GCFunc.isPrintVipName()) {
                        PrintLeftString(makeAlignSideLeft("姓名", ExtFunc.flatVipCodeStrCenter2Start(saleBill.memberName)));
                    }

                    // Balance and score lines are left out when the value is zero or negative.
                    if (saleBill.savingRemainAmt > 0) {
                        PrintLeftString(makeAlignSideLeft("余额", ExtFunc.formatDoubleValueEx(saleBill.savingRemainAmt)));
                    }
                    if (saleBill.remainScore > 0) {
                        // In this edition the score is labelled as valid up to the previous
                        // calendar day, found by moving the current date back one day.
                        if (GCFunc.isXyEdition()) {
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.DATE, -1);
                            PrintLeftString(makeAlignSideLeft("积分", ExtFunc.formatDoubleValue(saleBill.remainScore) + "(截至" + ExtFunc.getDateStr(cal.getTime(), "yyyy年MM月dd日)")));
                        } else {
                            PrintLeftString(makeAlignSideLeft("积分", ExtFunc.formatDoubleValue(saleBill.remainScore)));
                        }
                    }

                    // Every time card of the bill's member is listed with its usableNum as given;
                    // an empty list adds no lines.
                    ArrayList<CardItem> listCard = DbBase.getTimeCards(saleBill.memberId);

                    for (int i = 0; i < listCard.size(); i++) {
                        PrintLeftString(makeAlignSideLeft(listCard.get(i).CardName + "(剩余次数)", listCard.get(i).usableNum));
                    }
                }

                // The separator closing the payment and member area is printed with scaling off.
                disableDoubleScale();
                PrintOneLine();

                // tail
                fmt = PrintItemFormat.GET("PrintFormatTail");
                enableDoubleScale(fmt.w, fmt.h);
                // Footer lines print centered in order 1 to 8 under the PrintFormatTail scale,
                // skipping empty ones.
                if (!TextUtils.isEmpty(billPrintFooter1)) {
                    PrintCenterString(billPrintFooter1);
                }
                if (!TextUtils.isEmpty(billPrintFooter2)) {
                    PrintCenterString(billPrintFooter2);
                }
                if (!TextUtils.isEmpty(billPrintFooter3)) {
                    PrintCenterString(billPrintFooter3);
                }
                if (!TextUtils.isEmpty(billPrintFooter4)) {
                    PrintCenterString(billPrintFooter4);
                }
                if (!TextUtils.isEmpty(billPrintFooter5)) {
                    PrintCenterString(billPrintFooter5);
                }
                if (!TextUtils.isEmpty(billPrintFooter6)) {
                    PrintCenterString(billPrintFooter6);
                }
                if (!TextUtils.isEmpty(billPrintFooter7)) {
                    PrintCenterString(billPrintFooter7);
                }
                if (!TextUtils.isEmpty(billPrintFooter8)) {
                    PrintCenterString(billPrintFooter8);
                }

                disableDoubleScale();

                // When enabled, the bill number is printed as a barcode between two blank lines.
                if (GCFunc.isPrintBarcode()) {
                    PrintLeftString("\n");
                    PrintBarCode(saleBill.billNo);
                    PrintLeftString("\n");
                }

                // Only a non-empty qrCode adds the QR block, followed by a scan prompt and the
                // validity in days from GCFunc.getElectronicInvoicingValidate().
                if (!TextUtils.isEmpty(qrCode)) {
                    PrintLeftString("\n");
                    PrintQrCode(qrCode);
                    PrintLeftString("\n");
                    PrintCenterString("微信扫码开票");
                    PrintCenterString("二维码" + GCFunc.getElectronicInvoicingValidate() + "天内有效");
                }

                // Feeds GCFunc.getPrintEmptyLineCount() blank lines before the cut; zero or less
                // adds none.
                int emptyLineCount = GCFunc.getPrintEmptyLineCount();
                while (emptyLineCount-- > 0) {
                    PrintLeftString("\n");
                }
                // Cuts after each copy, so multiple copies come out as separate slips.
                PrintCut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints an online order slip with no scaling, title or footer settings. Amounts and times are
     * appended as their plain string forms rather than through ExtFunc formatting. An exception is
     * logged and ends the slip early.
     */
    public void printWxOrder(WeiXinOrder order) {
        try {
            PrintCenterString("天店微订单");
            PrintCenterString("");

            PrintLeftString("单号:" + order.billNo);
            PrintLeftString("时间:" + order.operDate);

            PrintLeftString("客户姓名:" + order.memberName);
            PrintLeftString("会员号:" + order.memberCode);
            PrintLeftString("电话:" + order.phone);

            PrintOneLine();

            // Reuses the sale item table, so this slip follows the same 3/4-column settings as
            // receipts. For items with discountType 5 or 6 the itemName is prefixed in place.
            printSaleBillItemInfo(order.saleFlows);

            PrintOneLine();

            PrintLeftString("商品总额:" + order.amount);
            PrintLeftString("优惠金额:" + order.davAmount);
            PrintLeftString("实付金额:" + order.realAmount);

            PrintOneLine();

            // dealType 1 prints home delivery; any other value prints in-store pickup.
            if (order.dealType == 1) {
                PrintLeftString("取货方式:送货上门");
            } else {
                PrintLeftString("取货方式:到店自提");
            }

            PrintLeftString("配送/取货时间:" + order.dealTime);

            PrintLeftString("送货地址:" + order.address);

            PrintLeftString("运费:" + order.expressAmount);

            int emptyLineCount = GCFunc.getPrintEmptyLineCount();
            while (emptyLineCount-- > 0) {
                PrintLeftString("\n");
            }

            PrintCut();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The unit price setting chooses the table: four columns with unit price, three without.
     */
    private void printSaleBillItemInfo(ArrayList<SaleFlow> listSaleFlow) {
        if (GCFunc.isPrintSalePrice()) {
            printSaleBillItemInfo4Col(listSaleFlow);
        } else {
            printSaleBillItemInfo3Col(listSaleFlow);
        }
    }

    /**
     * 3 columns
     */
    private void printSaleBillItemInfo3Col(ArrayList<SaleFlow> listSaleFlow) {
        // Widths are in bytes: quantity gets 20% and subtotal 30% of the line, rounded up, and the
        // name column takes the rest. With bytesOfLine 32 that is ceil(6.4)=7 and ceil(9.6)=10,
        // leaving 15 for the name. The three widths always sum to bytesOfLine.
        int[] field_width = new int[3];
        field_width[1] = (int) Math.ceil(bytesOfLine * 0.2);
        field_width[2] = (int) Math.ceil(bytesOfLine * 0.3);
        field_width[0] = bytesOfLine - field_width[1] - field_width[2];

        String[] align = new String[3];
        align[0] = "L";

        String strTitle[] = new String[3];
        strTitle[0] = "品名";
        // The full-width space sits on the same side as in the quantity values below, so the
        // heading lines up with them in either alignment.
        strTitle[1] = GCFunc.isPrintQtyAlignLeft() ? "　数量" : "数量　";
        strTitle[2] = "小计";

        String qtyPrefix;
        String qtySuffix;
        // Left-aligned quantities get a leading full-width space facing the name column;
        // right-aligned ones get a trailing one facing the subtotal column.
        if (GCFunc.isPrintQtyAlignLeft()) {
            align[1] = "L";
            align[2] = "R";
            qtyPrefix = "　";
            qtySuffix = "";
        } else {
            align[1] = "R";
            align[2] = "R";
            qtyPrefix = "";
            qtySuffix = "　";
        }

        // The heading uses whatever scale the caller set; scaling is dropped for the separator and
        // then restored from PrintFormatSaleFlow for the item rows.
        PrintLeftString(makeListItemGeneral(strTitle, align, field_width));
        disableDoubleScale();
        PrintOneLine();

        PrintItemFormat.Format fmt = PrintItemFormat.GET("PrintFormatSaleFlow");
        enableDoubleScale(fmt.w, fmt.h);
        boolean bPrintOriginalPrice = GCFunc.isPrintSrcPrice();
        // Sale flow
        for (int i = 0; i < listSaleFlow.size(); i++) {
            SaleFlow flow = listSaleFlow.get(i);

            // The prefix is written into the SaleFlow object itself; the startsWith check keeps
            // later copies or reprints of the same list from stacking prefixes.
            if (flow.discountType == 5) {
                // 买赠
                if (!flow.itemName.startsWith("[赠]")) {
                    flow.itemName = String.format("[赠]%s", flow.itemName);
                }
            } else if (flow.discountType == 6) {
                // 次卡
                if (!flow.itemName.startsWith("[次卡]")) {
                    flow.itemName = String.format("[次卡]%s", flow.itemName);
                }
            }

            // Only getBytes throws the caught exception; if it fails, the rest of this item is
            // skipped and the loop goes on with the next one.
            try {
                String index = Integer.toString(i + 1);
                String itemCode = index + "." + flow.itemName;
                String sum = ExtFunc.formatDoubleValueEx(flow.amount);
                String oldPrice = "原价" + ExtFunc.formatDoubleValueEx(flow.originalPrice);

                String qty;
                // freshBit 13, 18 or 1 formats the quantity with formatDoubleValue4; every other
                // value uses formatDoubleValue.
                if (flow.freshBit != 13 && flow.freshBit != 18 && flow.freshBit != 1) {
                    qty = qtyPrefix + ExtFunc.formatDoubleValue(flow.qty) + qtySuffix;
                } else {
                    qty = qtyPrefix + ExtFunc.formatDoubleValue4(flow.qty) + qtySuffix;
                }
                // With item numbers on, the name takes its own line, with the original price to
                // its right when marked down. The item code, indented two spaces, fills the first
                // column of the figures row.
                if (GCFunc.isPrintItemNo()) {
                    // The original price is shown only when the setting is on and the selling
                    // price is below it.
                    if (bPrintOriginalPrice && flow.price < flow.originalPrice) {
                        itemCode = makeAlignSideLeft(itemCode, oldPrice);
                    }
                    PrintLeftString(itemCode);

                    String itemNo = flow.itemCode.trim();
                    String strNo[] = new String[3];
                    strNo[0] = "  " + itemNo;
                    strNo[1] = qty;
                    strNo[2] = sum;
                    PrintLeftString(makeListItemGeneral(strNo, align, field_width));

                } else {
                    // Without item numbers, a marked-down item puts name and original price on one
                    // line and its figures on the next, under an empty first column.
                    if (bPrintOriginalPrice && flow.price < flow.originalPrice) {
                        PrintLeftString(makeAlignSideLeft(itemCode, oldPrice));
                        String strName[] = new String[3];
                        strName[0] = "";
                        strName[1] = qty;
                        strName[2] = sum;
                        PrintLeftString(makeListItemGeneral(strName, align, field_width));
                    } else {
                        // Width is measured in encoded bytes to match field_width, and a name that
                        // would overflow the first column goes on its own line. Example: with a
                        // 15-byte name column, "1." plus seven characters of two bytes each makes
                        // 16 bytes, so it wraps.
                        byte[] buf = itemCode.getBytes(encodingType);
                        if (buf.length > field_width[0]) {
                            PrintLeftString(itemCode);

                            String strName[] = new String[3];
                            strName[0] = "";
                            strName[1] = qty;
                            strName[2] = sum;
                            PrintLeftString(makeListItemGeneral(strName, align, field_width));
                        } else {
                            // The name fits, so name and figures share one row.
                            String strName[] = new String[3];
                            strName[0] = itemCode;
                            strName[1] = qty;
                            strName[2] = sum;
                            PrintLeftString(makeListItemGeneral(strName, align, field_width));
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the 3-column table with an extra unit price column; price, quantity and subtotal each
     * take 20% of the line, rounded up. With bytesOfLine 32 that is 7 each and 32-21=11 for the
     * name; with 48 it is 10 each and 18 for the name.
     */
    private void printSaleBillItemInfo4Col(ArrayList<SaleFlow> listSaleFlow) {
        int[] field_width = new int[4];
        field_width[1] = (int) Math.ceil(bytesOfLine * 0.2);
        field_width[2] = (int) Math.ceil(bytesOfLine * 0.2);
        field_width[3] = (int) Math.ceil(bytesOfLine * 0.2);
        field_width[0] = bytesOfLine - field_width[1] - field_width[2] - field_width[3];

        String[] align = new String[4];
        align[0] = "L";

        String strTitle[] = new String[4];
        strTitle[0] = "品名";
        strTitle[1] = "单价";
        strTitle[2] = GCFunc.isPrintQtyAlignLeft() ? "　数量" : "数量　";
        strTitle[3] = "小计";

        String qtyPrefix;
        String qtySuffix;
        // Only the quantity column changes alignment with the setting; price and subtotal stay
        // right-aligned.
        if (GCFunc.isPrintQtyAlignLeft()) {
            align[1] = "R";
            align[2] = "L";
            align[3] = "R";
            qtyPrefix = "　";
            qtySuffix = "";
        } else {
            align[1] = "R";
            align[2] = "R";
            align[3] = "R";
            qtyPrefix = "";
            qtySuffix = "　";
        }

        // The heading is built first and printed with scaling off; the separator and all item rows
        // then print under PrintFormatSaleFlow.
        String titleLine = makeListItemGeneral(strTitle, align, field_width);
        disableDoubleScale();
        PrintLeftString(titleLine);

        PrintItemFormat.Format fmt = PrintItemFormat.GET("PrintFormatSaleFlow");
        enableDoubleScale(fmt.w, fmt.h);
        PrintOneLine();
        for (int i = 0; i < listSaleFlow.size(); i++) {
            SaleFlow flow = listSaleFlow.get(i);

            if (flow.discountType == 5) {
                // 买赠
                if (!flow.itemName.startsWith("[赠]")) {
                    flow.itemName = String.format("[赠]%s", flow.itemName);
                }
            } else if (flow.discountType == 6) {
                // 次卡
                if (!flow.itemName.startsWith("[次卡]")) {
                    flow.itemName = String.format("[次卡]%s", flow.itemName);
                }
            }

            // Read again for each item, so the reset below for a zero original price affects only
            // the current item.
            boolean bPrintOriginalPrice = GCFunc.isPrintSrcPrice();
            String index = Integer.toString(i + 1);
            String itemCode = index + "." + flow.itemName;
            String price = ExtFunc.formatDoubleValueEx(flow.price);
            String oldPrice = "原价" + ExtFunc.formatDoubleValueEx(flow.originalPrice);
            String sum = ExtFunc.formatDoubleValueEx(flow.amount);

            String qty;
            if (flow.freshBit != 13 && flow.freshBit != 18 && flow.freshBit != 1) {
                qty = qtyPrefix + ExtFunc.formatDoubleValue(flow.qty) + qtySuffix;
            } else {
                qty = qtyPrefix + ExtFunc.formatDoubleValue4(flow.qty) + qtySuffix;
            }

            try {
                // An item with a zero original price never gets the original price text.
                if (0 == flow.originalPrice) {
                    bPrintOriginalPrice = false;
                }

                if (GCFunc.isPrintItemNo()) {
                    if (bPrintOriginalPrice && flow.price < flow.originalPrice) {
                        itemCode = makeAlignSideLeft(itemCode, oldPrice);
                    }
                    PrintLeftString(itemCode);
                    // The two-space indent counts toward the first column width; a code that would
                    // overflow gets its own line, and the figures row starts with an empty column.
                    if (2 + flow.itemCode.trim().getBytes(encodingType).length > field_width[0]) {
                        String itemNo = "  " + flow.itemCode.trim();
                        PrintLeftString(itemNo);
                        String strName[] = new String[4];
                        strName[0] = "";
                        strName[1] = price;
                        strName[2] = qty;
                        strName[3] = sum;
                        PrintLeftString(makeListItemGeneral(strName, align, field_width));
                    } else {
                        String itemNo = "  " + flow.itemCode.trim();
                        String strName[] = new String[4];
                        strName[0] = itemNo;
                        strName[1] = price;
                        strName[2] = qty;
                        strName[3] = sum;
                        PrintLeftString(makeListItemGeneral(strName, align, field_width));
                    }
                } else {
                    if (bPrintOriginalPrice && flow.price < flow.originalPrice) {
                        PrintLeftString(makeAlignSideLeft(itemCode, oldPrice));
                        String strName[] = new String[4];
                        strName[0] = "";
                        strName[1] = price;
                        strName[2] = qty;
                        strName[3] = sum;
                        PrintLeftString(makeListItemGeneral(strName, align, field_width));
                    } else {
                        byte[] buf = itemCode.getBytes(encodingType);
                        if (buf.length > field_width[0]) {
                            PrintLeftString(itemCode);
                            String strName[] = new String[4];
                            strName[0] = "";
                            strName[1] = price;
                            strName[2] = qty;
                            strName[3] = sum;
                            PrintLeftString(makeListItemGeneral(strName, align, field_width));
                        } else {
                            String strName[] = new String[4];
                            strName[0] = itemCode;
                            strName[1] = price;
                            strName[2] = qty;
                            strName[3] = sum;
                            PrintLeftString(makeListItemGeneral(strName, align, field_width));
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints one name/amount line per payment, and for the listed online payment codes also the
     * transaction number taken from payCardNo.
     */
    private void printSaleBillPayFlow(SaleBill saleBill, ArrayList<PayFlow> listPayFlow) {
        PrintLeftString("付款:");
        for (int i = 0; i < listPayFlow.size(); i++) {
            PayFlow flow = listPayFlow.get(i);

            // The label defaults to paymentName; the checks below may replace it.
            String payName = flow.paymentName;
            String payAmt;

            // A stored-value payment with a card number, and with a nonzero paying member id that
            // differs from the bill's nonzero member id, shows the card number in brackets after
            // the payment name.
            if (flow.paymentCode.equalsIgnoreCase("SAV") && !TextUtils.isEmpty(flow.payCardNo) && flow.payMemberId != 0 && saleBill.memberId != 0
                    && saleBill.memberId != flow.payMemberId) {
                payName = String.format("%s(%s)", flow.paymentName, flow.payCardNo);
            }

            // payFlag 2 is labelled as change and printed as an absolute value, so a stored -3.5
            // appears as 3.5.
            if (flow.payFlag == 2) {
                payName = "找零";
                payAmt = ExtFunc.formatDoubleValueEx(Math.abs(flow.payAmt));
            } else {
                payAmt = ExtFunc.formatDoubleValueEx(flow.payAmt);
            }

            // payFlag 3 gets the same absolute-value treatment under its own label, replacing
            // whatever name and amount were set above.
            if (flow.payFlag == 3) {
                payName = "存零钱包";
                payAmt = ExtFunc.formatDoubleValueEx(Math.abs(flow.payAmt));
            }
            PrintLeftString(makeAlignSideLeft(payName, payAmt));

            if (flow.paymentCode.equalsIgnoreCase("ZFB") || flow.paymentCode.equalsIgnoreCase("WX") || flow.paymentCode.equalsIgnoreCase("SXP_ALI")
                    || flow.paymentCode.equalsIgnoreCase("SXP_WX") || flow.paymentCode.equalsIgnoreCase("SXP_UNIONPAY") || flow.paymentCode.equalsIgnoreCase("SXP")
                    || flow.paymentCode.equalsIgnoreCase("YLP") || flow.paymentCode.equalsIgnoreCase("YLP_ALI") || flow.paymentCode.equalsIgnoreCase("YLP_WX")
                    || flow.paymentCode.equalsIgnoreCase("YLP_UNIONPAY")) {
                String payNo = flow.payCardNo;
                // Strips at most one of the known prefixes, e.g. "WX_123" prints as 123; any other
                // value prints unchanged.
                if (payNo.startsWith("ALI_")) {
                    payNo = payNo.substring("ALI_".length());
                } else if (payNo.startsWith("WX_")) {
                    payNo = payNo.substring("WX_".length());
                } else if (payNo.startsWith("UNIONPAY_")) {
                    payNo = payNo.substring("UNIONPAY_".length());
                }

                // On lines narrower than 40 bytes the label and the number take separate lines;
                // wider lines hold both side by side.
                if (bytesOfLine < 40) {
                    PrintLeftString("交易号:");
                    PrintLeftString(payNo);
                } else {
                    PrintLeftString(makeAlignSideLeft("交易号", payNo));
                }
            }
        }
    }

    /**
     * Top-up voucher whose new balance is computed here rather than read back: oldBalance 50,
     * payAmt 100 and gift 20 give 170. The cashier comes from the login info captured at
     * construction.
     */
    public void printVipChargeBill(PayFlow charging, double gift, double oldBalance, String vipCode) {
        try {
            if (!TextUtils.isEmpty(billPrintTitle)) {
                PrintCenterString(billPrintTitle);
            }
            PrintCenterString(billPrintBranch);
            PrintCenterString("充值凭证");

            PrintLeftString("流水号:" + charging.billNo);
            PrintLeftString("时间:" + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm"));
            PrintLeftString("收银员:" + userLoginInfo.operatorCode);
            PrintOneLine();
            PrintLeftString("会员:" + ExtFunc.flatVipCodeStrCenter2Start(vipCode));
            PrintLeftString("充值金额:" + ExtFunc.formatDoubleValueEx(charging.payAmt));
            PrintLeftString("赠送金额:" + ExtFunc.formatDoubleValueEx(gift));
            double newBalance = oldBalance + charging.payAmt + gift;
            PrintLeftString("可用余额:" + ExtFunc.formatDoubleValueEx(newBalance));

            PrintOneLine();

            PrintLeftString(makeAlignSideLeft("收银:" + charging.paymentName, ExtFunc.formatDoubleValueEx(charging.payAmt)));

            int emptyLineCount = GCFunc.getPrintEmptyLineCount();
            while (emptyLineCount-- > 0) {
                PrintLeftString("\n");
            }
            PrintCut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Score change voucher; modifyScore is signed, so oldScore 300 with -50 prints a remaining
     * 250.
     */
    public void printVipScoreModifyInfo(double modifyScore, double oldScore, String vipCode) {
        try {
            if (!TextUtils.isEmpty(billPrintTitle)) {
                PrintCenterString(billPrintTitle);
            }
            PrintCenterString(billPrintBranch);
            PrintCenterString("积分充减凭证");

            PrintLeftString("时间:" + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm"));
            PrintLeftString("收银员:" + userLoginInfo.operatorCode);
            PrintOneLine();
            PrintLeftString("会员:" + ExtFunc.flatVipCodeStrCenter2Start(vipCode));
            PrintLeftString("充减积分:" + ExtFunc.formatDoubleValueEx(modifyScore));

            double newScore = modifyScore + oldScore;
            PrintLeftString("剩余积分:" + ExtFunc.formatDoubleValueEx(newScore));

            int emptyLineCount = GCFunc.getPrintEmptyLineCount();
            while (emptyLineCount-- > 0) {
                PrintLeftString("\n");
            }
            PrintCut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Voucher for buying a time card; counts come from the CardItem fields as given, and the paid
     * amount appears twice, once alone and once beside the payment method.
     */
    public void printTimeCardBuyBill(PayFlow charging, String vipCode, CardItem item) {
        try {
            if (!TextUtils.isEmpty(billPrintTitle)) {
                PrintCenterString(billPrintTitle);
            }
            PrintCenterString(billPrintBranch);
            PrintCenterString("次卡购买");

            PrintLeftString("流水号:" + charging.billNo);
            PrintLeftString("时间:" + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm"));
            PrintLeftString("收银员:" + userLoginInfo.operatorCode);
            PrintLeftString("会员号:" + ExtFunc.flatVipCodeStrCenter2Start(vipCode));
            PrintLeftString("次卡项目:" + item.CardName);
            PrintLeftString("可用次数:" + item.TotalNum);
            PrintLeftString("购买数量:" + item.purCardNum);

            PrintOneLine();

            PrintLeftString("付款金额:" + ExtFunc.formatDoubleValueEx(charging.payAmt));

            PrintOneLine();

            PrintLeftString(makeAlignSideLeft("收银:" + charging.paymentName, ExtFunc.formatDoubleValueEx(charging.payAmt)));

            int emptyLineCount = GCFunc.getPrintEmptyLineCount();
            while (emptyLineCount-- > 0) {
                PrintLeftString("\n");
            }

            PrintCut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try, so any exception reaches the caller. Its sections are the header, a
     * per-payment table, overall totals, advance receipts and the cash to hand over.
     */
    public void printCashierReport(CashierReport rpt) {
        PrintCenterString("收银对账单");
        PrintOneLine();

        PrintLeftString("营业门店:[" + userLoginInfo.branchCode + "]" + userLoginInfo.branchName);
        PrintLeftString("收银员:[" + userLoginInfo.operatorCode + "]" + userLoginInfo.operatorName);

        PrintLeftString("对账时间:" + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        PrintLeftString("首笔:" + rpt.firstItemTime);
        PrintLeftString("末笔:" + rpt.lastItemTime);
        PrintLeftString("交易笔数:" + ExtFunc.formatDoubleValue(rpt.allQty));

        PrintOneLine();

        // Same 20%/30% split as the 3-column item table, with a blank first heading cell.
        int[] field_width = new int[3];
        field_width[1] = (int) Math.ceil(bytesOfLine * 0.2);
        field_width[2] = (int) Math.ceil(bytesOfLine * 0.3);
        field_width[0] = bytesOfLine - field_width[1] - field_width[2];
        String[] align = {"L", "R", "R"};
        PrintLeftString(makeListItemGeneral(new String[]{" ", "笔数", "金额"}, align, field_width));
        PrintOneLine();

        String starVal = "***";
        // When set, every amount cell prints *** instead of a figure while counts still print; the
        // same *** text also prefixes section headings regardless of the setting.
        boolean cashierRptAmtAsStar = GCFunc.isCashierRptAmtAsStar();

        // Each payment prints its total row, and sale, return, charge and time card rows only when
        // their count is positive.
        for (PaymentSummery it : rpt.paymentSummeries) {
            PrintLeftString(starVal + it.paymentName);
            PrintLeftString(makeListItemGeneral(new String[]{"合计", ExtFunc.formatDoubleValue(it.totalQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(it.totalAmount)}, align, field_width));
            if (it.totalSaleQty > 0) {
                PrintLeftString(makeListItemGeneral(new String[]{"销售", ExtFunc.formatDoubleValue(it.totalSaleQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(it.totalSaleAmount)}, align, field_width));
            }
            if (it.totalReturnQty > 0) {
                PrintLeftString(makeListItemGeneral(new String[]{"退货", ExtFunc.formatDoubleValue(it.totalReturnQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(it.totalReturnAmount)}, align, field_width));
            }
            if (it.totalChargeQty > 0) {
                PrintLeftString(makeListItemGeneral(new String[]{"充值", ExtFunc.formatDoubleValue(it.totalChargeQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(it.totalChargeAmount)}, align, field_width));
            }
            if (it.totalTimeCardQty > 0) {
                PrintLeftString(makeListItemGeneral(new String[]{"次卡购买", ExtFunc.formatDoubleValue(it.totalTimeCardQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(it.totalTimeCardAmount)}, align, field_width));
            }
        }

        PrintOneLine();
        PrintLeftString(starVal + "交易合计");
        PrintLeftString(makeListItemGeneral(new String[]{"合计", ExtFunc.formatDoubleValue(rpt.totalQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(rpt.totalAmount)}, align, field_width));
        if (rpt.totalSaleQty > 0) {
            PrintLeftString(makeListItemGeneral(new String[]{"销售", ExtFunc.formatDoubleValue(rpt.totalSaleQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(rpt.totalSaleAmount)}, align, field_width));
        }
        if (rpt.totalReturnQty > 0) {
            PrintLeftString(makeListItemGeneral(new String[]{"退货", ExtFunc.formatDoubleValue(rpt.totalReturnQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(rpt.totalReturnAmount)}, align, field_width));
        }

        // The advance receipt section appears only if at least one of the charge, time card or
        // change-purse counts is positive; the change-purse amount is printed as an absolute
        // value.
        if (rpt.v_totalChargeQty > 0 || rpt.v_totalTimeCardQty > 0 || rpt.v_totalChangePurseQty > 0) {
            PrintLeftString(starVal + "预收款项");
            PrintLeftString(makeListItemGeneral(new String[]{"合计", ExtFunc.formatDoubleValue(rpt.v_totalQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(rpt.v_totalAmount)}, align, field_width));
            if (rpt.v_totalChargeQty > 0) {
                PrintLeftString(makeListItemGeneral(new String[]{"充值", ExtFunc.formatDoubleValue(rpt.v_totalChargeQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(rpt.v_totalChargeAmount)}, align, field_width));
            }
            if (rpt.v_totalTimeCardQty > 0) {
                PrintLeftString(makeListItemGeneral(new String[]{"次卡购买", ExtFunc.formatDoubleValue(rpt.v_totalTimeCardQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(rpt.v_totalTimeCardAmount)}, align, field_width));
            }
            if (rpt.v_totalChangePurseQty > 0) {
                PrintLeftString(makeListItemGeneral(new String[]{"存零钱包", ExtFunc.formatDoubleValue(rpt.v_totalChangePurseQty), cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(Math.abs(rpt.v_totalChangePurseAmount))}, align, field_width));
            }
        }

        PrintOneLine();

        PrintLeftString(starVal + "交班应缴款项");
        // The cash hand-over amount follows the same masking rule as the table amounts.
        PrintLeftString("现金：" + (cashierRptAmtAsStar ? starVal : ExtFunc.formatDoubleValueEx(rpt.handOverAmount)));
        PrintOneLine();
        PrintCenterString("完成");

        int emptyLineCount = GCFunc.getPrintEmptyLineCount();
        while (emptyLineCount-- > 0) {
            PrintLeftString("\n");
        }
        PrintCut();
    }

    /**
     * Gift exchange voucher; the remaining score is remainScore minus checkScore, and only gifts
     * with a positive checkQty get a row.
     */
    public void printVipGiftExchange(MemberInfo vipInfo, ArrayList<VipGift> gifts, double checkScore) {
        try {
            if (!TextUtils.isEmpty(billPrintTitle)) {
                PrintCenterString(billPrintTitle);
            }
            PrintCenterString(billPrintBranch);

            PrintTitle("礼品兑换");
            PrintOneLine();

            PrintLeftString("会员号：" + ExtFunc.flatVipCodeStrCenter2Start(vipInfo.code));
            if (!TextUtils.isEmpty(vipInfo.name)) {
                PrintLeftString("会员姓名：" + ExtFunc.flatVipCodeStrCenter2Start(vipInfo.name));
            }
            if (vipInfo.category != null) {
                PrintLeftString("会员类型：" + ExtFunc.flatVipCodeStrCenter2Start(vipInfo.category.name));
            }
            PrintLeftString("会员状态：" + vipInfo.statusString());

            PrintOneLine();

            PrintLeftString("当前积分：" + ExtFunc.formatDoubleValue(vipInfo.remainScore));
            PrintLeftString("使用积分：" + ExtFunc.formatDoubleValue(checkScore));
            // Computed for printing only; vipInfo.remainScore itself is not changed.
            PrintLeftString("剩余积分：" + ExtFunc.formatDoubleValue(vipInfo.remainScore - checkScore));

            PrintOneLine();

            int[] field_width = new int[3];
            field_width[1] = (int) Math.ceil(bytesOfLine * 0.2);
            field_width[2] = (int) Math.ceil(bytesOfLine * 0.3);
            field_width[0] = bytesOfLine - field_width[1] - field_width[2];
            // The quantity column is left-aligned here, unlike the sale tables.
            String[] align = {"L", "L", "R"};
            PrintLeftString(makeListItemGeneral(new String[]{"礼品", "数量", "对应积分"}, align, field_width));
            PrintOneLine();
            for (VipGift g : gifts) {
                if (g.checkQty <= 0) {
                    continue;
                }
                // The score per row is checkQty times perScore per qty; the double cast keeps the
                // division fractional, e.g. perScore 5 for qty 2 with checkQty 3 gives 7.5.
                PrintLeftString(makeListItemGeneral(new String[]{g.itemName, ExtFunc.formatDoubleValue(g.checkQty), ExtFunc.formatDoubleValue(g.checkQty * ((double) g.perScore / g.qty))}, align, field_width));
            }

            int emptyLineCount = GCFunc.getPrintEmptyLineCount();
            while (emptyLineCount-- > 0) {
                PrintLeftString("\n");
            }
            PrintCut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deposit slip, outside any try. It prints one block per deposited item with stored and
     * remaining quantity, then operator, branch, machine number and the current time.
     */
    public void printPushGoodItem(MemberInfo vipInfo, String orderCode, ArrayList<PushGoodItem> items) {
        if (!TextUtils.isEmpty(billPrintTitle)) {
            PrintCenterString(billPrintTitle);
        }
        PrintCenterString(billPrintBranch);

        PrintTitle("会员寄存");
        PrintLeftString("交易单号:" + orderCode);
        PrintLeftString("会员号:" + vipInfo.code);
        if (!TextUtils.isEmpty(vipInfo.cardNo)) {
            PrintLeftString("会员卡号:" + vipInfo.cardNo);
        }

        PrintOneLine();

        for (final PushGoodItem item : items) {
            PrintLeftString("商品货号:" + item.itemCode);
            PrintLeftString("商品名称:" + item.itemName);
            PrintLeftString("寄存数量:" + ExtFunc.formatDoubleValue4(item.storageQty));
            PrintLeftString("剩余寄存:" + ExtFunc.formatDoubleValue4(item.remainQty));
            PrintOneLine();
        }

        PrintLeftString("操作员:" + userLoginInfo.operatorName);
        PrintLeftString("门店:" + userLoginInfo.branchName);

        // With no client info the machine number line is left out.
        ClientInfo clientInfo = DbBase.getClientInfo();
        if (clientInfo != null) {
            PrintLeftString("机号:" + clientInfo.clientCode);
        }

        PrintLeftString("寄存时间:" + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        int emptyLineCount = GCFunc.getPrintEmptyLineCount();
        while (emptyLineCount-- > 0) {
            PrintLeftString("\n");
        }
        PrintCut();
    }

    /**
     * Pickup slip for one deposited item; qty and remain are printed as passed in, not computed
     * here.
     */
    public void printPullItem(MemberInfo vipInfo, String orderCode, ItemInfo item, double qty, double remain) {
        if (!TextUtils.isEmpty(billPrintTitle)) {
            PrintCenterString(billPrintTitle);
        }
        PrintCenterString(billPrintBranch);

        PrintTitle("会员寄存取货");
        PrintLeftString("交易单号:" + orderCode);
        PrintLeftString("会员号:" + vipInfo.code);
        if (!TextUtils.isEmpty(vipInfo.cardNo)) {
            PrintLeftString("会员卡号:" + vipInfo.cardNo);
        }
        PrintLeftString("商品货号:" + item.itemCode);
        PrintLeftString("商品名称:" + item.itemName);
        PrintLeftString("取货数量:" + ExtFunc.formatDoubleValue4(qty));
        PrintLeftString("剩余寄存:" + ExtFunc.formatDoubleValue4(remain));

        PrintLeftString("操作员:" + userLoginInfo.operatorName);
        PrintLeftString("门店:" + userLoginInfo.branchName);

        ClientInfo clientInfo = DbBase.getClientInfo();
        if (clientInfo != null) {
            PrintLeftString("机号:" + clientInfo.clientCode);
        }

        PrintLeftString("取货时间:" + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        int emptyLineCount = GCFunc.getPrintEmptyLineCount();
        while (emptyLineCount-- > 0) {
            PrintLeftString("\n");
        }
        PrintCut();
    }

    /**
     * Short invoicing slip: bill number, then operator and date on one line, the amount, and the
     * QR block only when qrCode is non-empty.
     */
    public void printInvoicing(SaleBill saleBill, String qrCode) {
        PrintLeftString("NO." + saleBill.billNo);
        PrintLeftString(make2AlignSideLeft(saleBill.operatorCode, saleBill.operDate));
        PrintOneLine();
        PrintLeftString("消费金额" + ExtFunc.formatDoubleValueEx(saleBill.saleMoney));

        if (!TextUtils.isEmpty(qrCode)) {
            PrintLeftString("\n");
            PrintQrCode(qrCode);
            PrintLeftString("\n");
            PrintCenterString("微信扫码开票");
            PrintCenterString("二维码" + GCFunc.getElectronicInvoicingValidate() + "天内有效");
        }

        int emptyLineCount = GCFunc.getPrintEmptyLineCount();
        while (emptyLineCount-- > 0) {
            PrintLeftString("\n");
        }
        PrintCut();
    }
}
