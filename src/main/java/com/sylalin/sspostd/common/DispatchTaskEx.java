/*
 * Single-method callback that receives one untyped data object.
 */
package com.sylalin.sspostd.common;

public interface DispatchTaskEx {
    void execute(Object dataObject);
}
