// Stand-in for the Alipay face-pay device SDK (com.alipay.zoloz.smile2pay.verify), written from
// the app's callers: result of a face verification (code 1000 = face taken, with a face token).
package com.alipay.zoloz.smile2pay.verify;

public class Smile2PayResponse {
    private final int code;
    private final String faceToken;
    private final String subCode;
    private final String subMsg;

    public Smile2PayResponse(int code, String faceToken, String subCode, String subMsg) {
        this.code = code;
        this.faceToken = faceToken;
        this.subCode = subCode;
        this.subMsg = subMsg;
    }

    public int getCode() { return code; }
    public String getFaceToken() { return faceToken; }
    public String getSubCode() { return subCode; }
    public String getSubMsg() { return subMsg; }
}
