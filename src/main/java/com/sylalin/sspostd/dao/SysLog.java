/*
 * Plain holder for one log entry: its description, operator name, time and bill number.
 */
package com.sylalin.sspostd.dao;

public class SysLog {
    public String operlog;//日志描述信息
    public String opername;
    public String opertime;//操作时间
    public String billno;//单据号


    public SysLog()
    {

    }
}
