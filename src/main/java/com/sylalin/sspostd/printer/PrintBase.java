/*
 * Base for receipt printers. It holds command strings as comma-separated decimal byte lists, a
 * line width counted in encoded bytes, and a text encoding. SendCommand turns a command string
 * into bytes that subclasses receive through SendData. The layout helpers pad lines by the byte
 * length of the encoded text rather than its character count, so a Chinese character, which takes
 * two bytes in GB2312, fills two columns. Font command strings use the form "on,d,off", where "d"
 * marks where text goes; PrintTitle, setPrint2Y and setPrint1Y split them at ",d,".
 * enableDoubleScale and disableDoubleScale rewrite bytesOfLine, so later layout calls depend on
 * which of them ran last.
 */
package com.sylalin.sspostd.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.ExtFunc;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public abstract class PrintBase {
    protected Context mContext;
    /**
     * Line width in encoded bytes, read by every layout helper. enableDoubleScale halves it.
     */
    public int bytesOfLine;
    /**
     * Comma-separated decimal bytes sent by InitPrinter.
     */
    public String initCom;
    public int printCount = 1;
    /**
     * 打印文本的编码
     */
    public String encodingType;
    /**
     * 加粗字体指令
     */
    public String bigFontCom = "27,33,16,d,27,33,0";
    /**
     * 切纸指令
     */
    public String cutCom;
    /**
     * 输出文本
     */
    public String outTextCom;
    /**
     * 2倍宽打印：不加粗：27,33,32   加粗：27,33,48
     * 打印时宽字符是正常字符长度的两倍
     */
    public boolean isEnableDoubleWidth = false;
    public String headTitle;

    public PrintBase(Context context) {
        mContext = context;

        // The plain defaults are set before the database read, so they survive if it throws.
        // If it throws, bigFontCom keeps its declared value.
        try {
            encodingType = "GB2312";

            initCom = "27,64";
            outTextCom = "d";
            cutCom = "27,105";
            // If this read throws, the fields assigned after it keep their Java or declared
            // values: bytesOfLine 0, headTitle null, printCount 1.
            bytesOfLine = GCFunc.getPrinterPaperWidth();
            headTitle = "欢迎光临";
            printCount = GCFunc.getBillPrintCount();
            // The current bigFontCom is passed as the fallback, and an empty stored value also
            // leaves the default in place.
            String value = DbBase.getSysParam("PrintInstructions", bigFontCom);
            if (!TextUtils.isEmpty(value)) {
                bigFontCom = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开打印端口
    protected abstract boolean Open()  throws Exception;

    protected abstract void SendData(byte[] bs);

    // 关闭打印端口
    public void Close() {}
    public void printQrCode(Bitmap bitmap){}

    protected abstract void PrintQrCode(String codeContent);
    protected abstract void PrintBarCode(String barcode);

    public boolean InitPrinter() {
        return SendCommand(initCom);
    }

    protected boolean SendCommand(String szCmd) {
        try {
            // Each comma-separated item is parsed and cast to a byte, so "27,64" becomes the two
            // bytes 27 and 64. A value of 256 keeps only its low 8 bits and becomes 0. Any
            // exception while splitting, parsing or in SendData returns false.
            String pszItem[] = ExtFunc.RecvSplit(szCmd, ",");
            byte bCommand[] = new byte[pszItem.length];
            for (int i = 0; i < pszItem.length; i++) {
                bCommand[i] = (byte) ExtFunc.parseInt(pszItem[i]);
            }
            Log.v("发送指令", szCmd);
            SendData(bCommand);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("发送指令失败", "发送打印指令失败");
            return false;
        }
        return true;
    }

    // 普通标题打印
    public boolean PrintTitle(final String szTitle) {
        // When the split gives at least two parts, the first is sent before the centered title and
        // the second after it. Otherwise the title prints with no font change. SendLineText may be
        // overridden by the subclass.
        String vs[] = ExtFunc.RecvSplit(bigFontCom, ",d,");
        if (vs.length >= 2) {
            SendCommand(vs[0]);
        }
        SendLineText(makeAlignCenter(szTitle));
        if (vs.length >= 2) {
            SendCommand(vs[1]);
        }
        // Always true; the send results are not checked.
        return true;
    }

    public void setPrint2Y() {
        String vs[] = ExtFunc.RecvSplit(bigFontCom, ",d,");
        if (vs.length >= 2) {
            SendCommand(vs[0]);
        }
    }

    public void setPrint1Y() {
        String vs[] = ExtFunc.RecvSplit(bigFontCom, ",d,");
        if (vs.length >= 2) {
            SendCommand(vs[1]);
        }
    }

    /**
     * 开启二倍宽打印
     * @param doubleWidth 是否二倍宽：有些打印项目不需要二倍宽打印，这时该值为false
     */
    public synchronized void enableDoubleScale(boolean doubleWidth, boolean isBold) {
        //一行可打印的内容相应减半
        int fontType = 0, upFontType = 0;
        // Width is halved with truncation: a paper width of 48 gives 24, and 33 gives 16. Double
        // width puts 32 in the 27,33 command and 4 in the 28,33 command.
        if (doubleWidth) {
            bytesOfLine = (int) (GCFunc.getPrinterPaperWidth() / 2.0);
            isEnableDoubleWidth = true;
            fontType = 32;
            upFontType = 4;
        } else {
            bytesOfLine = (int) (GCFunc.getPrinterPaperWidth());
        }
        //加粗
        int fontBoldB = 0, fontBoldBigSmall = 0;
        // Bold adds 16 and 8, so double width plus bold sends 48 and 12.
        if (isBold) {
            fontBoldB = 16;
            fontBoldBigSmall = 8;
            fontType += fontBoldB;
            upFontType += fontBoldBigSmall;
        }
        //设置字体
        SendCommand("27,33," + fontType);
        SendCommand("28,33," + upFontType);
    }

    /**
     * 关闭二倍宽打印
     */
    public synchronized void disableDoubleScale() {
        //设置字体
        SendCommand("27,33,0");
        SendCommand("28,33,0");
        // Fonts are reset before initCom is resent. The width is then reread from GCFunc, which
        // replaces any bytesOfLine a caller set directly, such as the 32 set by PrinterUtils.
        InitPrinter(); //重新初始化
        //一行可打印的内容增加成原来的
        bytesOfLine = (int) (GCFunc.getPrinterPaperWidth());
        isEnableDoubleWidth = false;
    }

    public boolean PrintCenterString(final String s) {
        SendLineText(makeAlignCenter(s));
        return true;
    }

    public boolean PrintLeftString(String szLine) {
        SendLineText(szLine);
        return true;
    }

    public boolean SendLineText(String szLine) {
        Log.e("打印发送内容:", szLine);
        try {
            byte[] ddd = (szLine + "\n").getBytes(encodingType);
            // With outTextCom empty or "d", which is the default, the encoded line is sent bare.
            // When outTextCom splits at ",d," into exactly two parts, the text is wrapped in those
            // two commands; any other form sends the text bare. Encoding or send failures return
            // false.
            if (outTextCom.length() == 0
                    || outTextCom.equalsIgnoreCase("d")) {
                SendData(ddd);
            } else {
                String[] vs = outTextCom.split(",d,");
                if (vs.length == 2) {
                    SendCommand(vs[0]);
                    SendData(ddd);
                    SendCommand(vs[1]);
                } else {
                    SendData(ddd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("发送文本指令失败原因", e.getMessage());
            return false;
        }
        return true;
    }

    // 切纸
    public boolean PrintCut() {
        // A null or empty cutCom skips the cut; the method still returns true.
        if (cutCom != null && !cutCom.equalsIgnoreCase("")) {
            SendCommand(cutCom);
        }
        return true;
    }

    // 打印一行
    public boolean PrintOneLine() {
        SendLineText(makeListLine());
        return true;
    }

    // 打印左对齐
    protected boolean Print2LeftString(String leftPrint, String rightPrint) {
        SendLineText(make2AlignSideLeft(leftPrint, rightPrint));
        return true;
    }

    // 根据参数生成打印内容
    public String makeAlignCenter(final int textWidth, final String s) {
        StringBuilder strBuff = new StringBuilder(s);
        try {
            // Integer division leaves the odd space on the right, and the right side is never
            // padded. For example, a width of 32 with "欢迎光临" (8 bytes) gives 12 leading spaces.
            // Text at or over the width gets none.
            int leftSpace = (textWidth - s.getBytes(encodingType).length) / 2;
            while (leftSpace > 0) {
                strBuff.insert(0, " ");
                leftSpace--;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v("makeAlignCenter", ex.getMessage());
        }
        return strBuff.toString();
    }

    // 生产居中文本
    public String makeAlignCenter(final String s) {
        return makeAlignCenter(bytesOfLine, s);
    }

    // 生产右对齐文本
    public String makeAlignRight(String szName) {
        StringBuilder strBuff = new StringBuilder(szName);
        try {
            // Pads on the left to exactly bytesOfLine: with a width of 32, "Total" (5 bytes) gets
            // 27 spaces.
            int leftSpace = bytesOfLine - szName.getBytes(encodingType).length;
            while (leftSpace > 0) {
                strBuff.insert(0, " ");
                leftSpace--;
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return strBuff.toString();
    }

    // 两端对齐
    public String makeAlignSideLeft(final String leftString, final String rightString) {
        StringBuilder strBuff = new StringBuilder();
        try {
            // With a width of 32, "Cash" (4 bytes) and "12.00" (5 bytes) leave a gap of 23 spaces.
            int leftSpace = bytesOfLine
                    - leftString.getBytes(encodingType).length
                    - rightString.getBytes(encodingType).length;

            // A gap of zero or less moves the right text to a new line, so even text that exactly
            // fills the width wraps.
            if (leftSpace > 0) {
                strBuff.append(rightString);
            } else {
                strBuff.append("\n").append(rightString);
            }

            while (leftSpace > 0) {
                strBuff.insert(0, " ");
                leftSpace--;
            }
            strBuff.insert(0, leftString);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("makeAlignSideLeft", ex.getMessage());
        }
        return strBuff.toString();
    }

    // 生产一行
    public String makeListLine() {
        StringBuilder sb = new StringBuilder();
        int space = bytesOfLine;
        // Gives bytesOfLine dashes; a width of 0 gives an empty string.
        while (space > 0) {
            sb.insert(0, "-");
            space--;
        }
        return sb.toString();
    }

    // 生产空格，用于商品抬头
    public String GetSpaceWithNum(int space) {
        StringBuilder sb = new StringBuilder();
        // Clamped to bytesOfLine; zero or a negative count gives an empty string.
        if (space > bytesOfLine) {
            space = bytesOfLine;
        }
        while (space > 0) {
            sb.append(" ");
            space--;
        }
        return sb.toString();
    }

    // 生产将数字进行格式化
    public String GetNumberString(double dValue, boolean bDown) {
        // With bDown set, the two-decimal text picks the pattern: 3.00 prints "3", 3.50 prints
        // "3.5" and 3.25 prints "3.25". DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("###0.00");
        String szNumber = df.format(dValue);
        if (bDown == true) {
            if (szNumber.endsWith(".00")) {
                df.applyPattern("###0");
            } else if (szNumber.endsWith("0")) {
                df.applyPattern("###0.0");
            } else {
                df.applyPattern("###0.00");
            }
        }
        szNumber = df.format(dValue);
        return szNumber;
    }

    public String GetStringWithChar(String ch, int num) {
        StringBuilder strBuf = new StringBuilder();
        // The loop runs num plus 1 times, so num 3 yields four copies.
        while (num >= 0) {
            strBuf.append(ch);
            num--;
        }
        return strBuf.toString();
    }

    public void openCashBox() {
        SendCommand(GCFunc.getCashBoxOpenCmd());
    }

    // 生产空格，用于商品抬头
    protected String getSpaceWithNum(int space) {
        // Same clamping as GetSpaceWithNum. makeListItemGeneral uses this version, so negative
        // padding there adds nothing.
        StringBuilder strBuff = new StringBuilder();
        if (space > bytesOfLine) {
            space = bytesOfLine;
        }
        while (space > 0) {
            strBuff.append(" ");
            space--;
        }
        return strBuff.toString();
    }

    /**
     * 获取字符串打印出来占用字节长度
     *
     * @param orgString 字符串
     * @return 字符串长度
     */
    protected int getStringLength(String orgString, int size) {
        int length = orgString.length();
        try {
            // The byte length is multiplied by size. If the encoding is unsupported, the plain
            // character count is returned without the multiplier.
            length = orgString.getBytes(encodingType).length * size;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 生成制定格式的商品明细一行记录
     *
     * @param szText  文本内容
     * @param szAlign 按多少长度，对齐方式
     * @param szSize  多少长度
     */
    protected String makeListItemGeneral(String[] szText, String[] szAlign,
                                         int[] szSize) {
        StringBuilder strContent = new StringBuilder();
        try {
            // The szAlign and szSize arrays must be at least as long as szText. Otherwise the
            // exception is caught and the partial row is returned. Columns with a size of 0 or
            // less are skipped.
            for (int i = 0; i < szText.length; i++) {
                String vText = szText[i];
                String vAlign = szAlign[i];
                int size = szSize[i];
                if (size > 0) {
                    if (vAlign.equalsIgnoreCase("L")) {
                        int space = size - vText.getBytes(encodingType).length;
                        // Overflowing left-aligned text is trimmed one character at a time until
                        // it fits: size 4 turns "ABCDEF" into "ABCD". A column narrower than one
                        // character still keeps that first character.
                        if (space < 0) {
                            String szNewText = vText;
                            int vLength = vText.length();
                            while (vLength > 0) {
                                szNewText = vText.substring(0, vLength);
                                space = size
                                        - szNewText.getBytes(encodingType).length;
                                if (space >= 0) {
                                    break;
                                }
                                vLength--;
                            }
                            int pLen = szNewText.getBytes(encodingType).length;
                            strContent.append(szNewText).append(
                                    getSpaceWithNum(size - pLen));
                        } else {
                            strContent.append(vText).append(
                                    getSpaceWithNum(space));
                        }
                    } else if (vAlign.equalsIgnoreCase("C")) {
                        // An odd gap puts the extra space at the end: size 10 with "abc" gives 3
                        // spaces, "abc", then 4 spaces. A gap of 1 takes the else branch and is
                        // padded after the text.
                        int space = (size - vText.getBytes(encodingType).length) / 2;
                        if (space > 0) {
                            strContent.append(getSpaceWithNum(space)).append(
                                    vText).append(getSpaceWithNum(space));
                            if ((size - vText.getBytes(
                                    encodingType).length) % 2 != 0) {
                                strContent.append(" ");
                            }
                        } else {
                            strContent.append(vText).append(
                                    getSpaceWithNum(size - vText.getBytes(encodingType).length));
                        }
                    } else {
                        // Right-aligned text is padded on the left and is never trimmed.
                        int space = size - vText.getBytes(encodingType).length;
                        strContent.append(getSpaceWithNum(space)).append(vText);
                    }
                }
            }
            // While the row is too wide, the first space in it is deleted, wherever it falls,
            // including spaces inside column text. If no spaces remain, the row stays over-wide.
            while (strContent.toString().getBytes(encodingType).length > bytesOfLine) {
                int loc = strContent.indexOf(" ");
                if (loc >= 0) {
                    strContent.delete(loc, loc + 1);
                } else {
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strContent.toString();
    }

    /**
     * 左文本后补空格至半行宽，再接右文本
     *
     * @param strContent 字符串内容
     */
    protected String make2AlignSideLeft(String strContent, String rightName) {
        StringBuilder strBuff = new StringBuilder();
        try {
            //获取中点
            int leftSpace = (int) (bytesOfLine / 2.0)
                    - strContent.getBytes(encodingType).length;
            // The right text starts at half the width: with a width of 32, "Qty" (3 bytes) is
            // followed by 13 spaces. A longer left text is followed directly by the right text.
            strBuff.append(rightName);
            while (leftSpace > 0) {
                strBuff.insert(0, " ");
                leftSpace--;
            }
            strBuff.insert(0, strContent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strBuff.toString();
    }

    /**
     * 条码打印（二进制条码通式）
     *
     * @param printData 打印数据
     * @param width     条码宽度范围(2~6)
     * @param type      条码类型（0-6:UPCA,UPC-E,JAN13(EAN13),JAN8(EAN8),CODE39,ITF,CODABAR；8:CODE128）
     * @param hei       条码打印高度（1~255）
     * @param hri       HRI字符打印位置(不打印,上方,下方,上下)（0~3）
     * @return 条码二进制
     */
    public static byte[] GetBarCodeBytes(String printData, int type, int hei, int width, int hri) {
        // An unknown type yields only a line feed.
        if (type < 0 || type > 8) {//条码类型
            return new byte[]{0x0A};
        }
        //指令打印调整
        if (width < 2 || width > 6) {//条码宽度范围(2~6)
            // Out-of-range values are replaced rather than clamped: a width of 9 becomes 2, and a
            // height of 0 becomes 162.
            width = 2;
        }
        if (hri < 0 || hri > 3) {//HRI字符打印位置
            hri = 0;
        }
        if (hei < 1 || hei > 255) {//条码打印高度（1~255）
            hei = 162;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //打印条码
            byte[] barOrder = new byte[]{0x1d, 0x66, 0x01,//调整字体
                    0x1d, 0x48, (byte) hri,//HRI字符打印位置(不打印,上方,下方,上下)HRI=00-03
                    0x1d, 0x77, (byte) width,//条码宽度范围(2~6)
                    0x1d, 0x68, (byte) hei,//条码打印高度
                    0x0A//指令结束
            };
            out.write(barOrder);
            // The data is encoded with the platform default charset, not encodingType.
            byte[] data = printData.getBytes();
            //条码类型
            if (type == 8)// CODE128
            {
                // For CODE128, the two bytes 0x7b and 0x42 come before the data and are counted in
                // the length byte, so 10 data bytes give a length of 12.
                out.write(new byte[]{0x1d, 0x6b, 0x49, (byte) (data.length + 2), 0x7b, 0x42});
            } else {
                // Types 0 to 7 pass the range check and use function byte 65 plus type, followed
                // by the raw data length.
                out.write(new byte[]{0x1d, 0x6b, (byte) (65 + type), (byte) data.length});
            }
            //条码数据
            out.write(data);
            //条码指令结束
            out.write(0x0A);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
