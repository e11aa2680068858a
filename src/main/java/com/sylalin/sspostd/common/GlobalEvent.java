/*
 * App-wide events carried over the RxBus singleton. post wraps a code, data and optional userInfo
 * in a GlobalEvent and puts it on the bus. addObserve subscribes a consumer to GlobalEvent items
 * and returns the Disposable. The caller must hand that Disposable to removeObserve to stop
 * receiving. Code holds the integer event kinds.
 */
package com.sylalin.sspostd.common;

import com.sylalin.rxbus.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 全局事件
 */
public class GlobalEvent {
    public int code;
    public Object data;
    public Object userInfo;

    public GlobalEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public GlobalEvent(int code, Object data, Object userInfo) {
        this.code = code;
        this.data = data;
        this.userInfo = userInfo;
    }

    /**
     * 发送事件
     *
     * @param code Code
     * @param data Data
     */
    public static void post(int code, Object data) {
        RxBus.getInstance().post(new GlobalEvent(code, data));
    }

    /**
     * 发送事件
     *
     * @param code Code
     * @param data Data
     */
    public static void post(int code, Object data, Object userInfo) {
        RxBus.getInstance().post(new GlobalEvent(code, data, userInfo));
    }

    /**
     * 添加一个事件的订阅
     *
     * @param eventResult 结果回调
     * @return Disposable
     */
    public static Disposable addObserve(Consumer<GlobalEvent> eventResult) {
        // Asks the bus for GlobalEvent items; the map is an identity step, so each event reaches
        // the consumer unchanged.
        return RxBus.getInstance().toObservable(GlobalEvent.class)
                .map(event -> event)
                .subscribe(eventResult);
    }

    /**
     * 取消订阅
     *
     * @param disposable Disposable
     */
    public static void removeObserve(Disposable disposable) {
        RxBus.getInstance().unregister(disposable);
    }

    /**
     * View-opening codes run from 0x1 to 0x0B, 0x0 pops a fragment, input and payment results sit
     * around 0xF000, upload codes around 0xFF00, and timer codes at 0xFFFF and one below. The
     * values must stay distinct for events to be told apart by code.
     */
    public interface Code {
        int OPEN_MAIN_VIEW = 0x1;
        int OPEN_LOGIN_VIEW = 0x2;
        int OPEN_SETTING_VIEW = 0x3;
        int OPEN_SALE_VIEW = 0x4;
        int OPEN_PAY_VIEW = 0x5;
        int OPEN_MOBILE_PAY_VIEW = 0x6;
        int OPEN_PRINTER_SETTING_VIEW = 0x7;
        int OPEN_CASHIER_REPORT_VIEW = 0x8;
        int OPEN_TRANSACTION_QUERY_VIEW = 0x9;
        int OPEN_MOBILE_PAY_VERIFY_VIEW = 0x0A;
        int OPEN_CLIENT_CQ_CRD_PAY_VIEW = 0x0B;

        int FRAGMENT_POP_BACK = 0x0;

        int INPUT_VIP = 0xF000 + 1;
        int INPUT_SALESMAN = 0xF000 + 2;
        int SELECT_BAG_ITEM = 0xF000 + 3;
        int INPUT_DATE_TIME = 0xF000 + 6;
        int PAY_CANCEL = 0xF000 + 4;
        int PAY_SUCCESS = 0xF000 + 5;

        int CAPTURE_SCAN_RESULT = 0xF000;

        int BILL_UPLOAD_STATUS = 0xFF00 + 1;
        int MOBILE_PAY_SUCCESS = 0xFF00 + 2;
        int RESUME_BILL_UPLOAD_SERVICE = 0xFF00;

        int TIMER_OPERATOR_WAIT = 0xFFFF;
        int TIMER_OPERATOR_RESET = 0xFFFF - 1;

        int ERROR = -1;
    }
}
