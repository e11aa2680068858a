/*
 * Carries an integer event code with an untyped payload object, and the constructor sets both
 * public fields.
 */
package com.sylalin.rxbus;

/**
 * rxbus事件
 *
 */
public class RxBusObjectEvent {
    /**
     * 事件
     */
    public int code;
    /**
     * 对象
     */
    public Object object;

    public RxBusObjectEvent(int _code, Object _obj) {
        code = _code;
        object = _obj;
    }
}
