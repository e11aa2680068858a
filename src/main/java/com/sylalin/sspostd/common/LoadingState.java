/*
 * Progress notices for long tasks, posted on the same RxBus singleton that GlobalEvent uses. model
 * names the task from Model, code gives its stage from Code, and message carries optional text.
 * Subscribers get a Disposable from addObserve and release it through removeObserve.
 */
package com.sylalin.sspostd.common;

import com.sylalin.rxbus.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LoadingState {
    public int model;
    public int code;
    public String message;

    public LoadingState(int model, int code, String message) {
        this.model = model;
        this.code = code;
        this.message = message;
    }

    /**
     * 发送事件
     *
     * @param code Code
     */
    public static void post(int model, int code, String message) {
        RxBus.getInstance().post(new LoadingState(model, code, message));
    }

    /**
     * 发送事件
     *
     * @param code Code
     */
    public static void post(int model, int code) {
        // Posts an empty string rather than null, so message is set on every notice sent through
        // this overload.
        RxBus.getInstance().post(new LoadingState(model, code, ""));
    }

    /**
     * 添加一个事件的订阅
     *
     * @param eventResult 结果回调
     * @return Disposable
     */
    public static Disposable addObserve(Consumer<LoadingState> eventResult) {
        return RxBus.getInstance().toObservable(LoadingState.class)
                .map(state -> state)
                .subscribe(eventResult);
    }

    /**
     * 取消订阅
     *
     * @param disposable disposable
     */
    public static void removeObserve(Disposable disposable) {
        RxBus.getInstance().unregister(disposable);
    }

    public interface Model {
        int undefined = 0;
        int login = 1;
        int fetchClientInfo = 2;
        int downloadData = 3;
        int queryItemInfo = 4;
        int uploadBill = 5;
    }

    /**
     * failure is the only negative stage; idle is 0.
     */
    public interface Code {
        int idle = 0;
        int success = 1;
        int progress = 2;
        int userDefine = 3;
        int failure = -1;
    }
}
