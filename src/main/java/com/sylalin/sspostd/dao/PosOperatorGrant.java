package com.sylalin.sspostd.dao;

/**
 * POS操作员权限
 */
public interface PosOperatorGrant {
    /**
     * 改价权限
     */
    int ChangePrice = 0x01;
    /**
     * 单品折扣权限
     */
    int DiscountOne = 0x02;
    /**
     * 整单折扣权限
     */
    int DiscountBill = 0x04;
    /**
     * 查询流水权限
     */
    int QueryBill = 0x08;
    /**
     * 按小票退货权限
     */
    int ReturnByBill = 0x10;
    /**
     * 退货权限
     */
    int ReturnItem = 0x20;
    /**
     * 重打小票权限
     */
    int PrintBillAgain = 0x40;
    /**
     * 打开钱箱权限
     */
    int OpenCashBox = 0x80;

    /**
     * 会员登记权限
     */
    int MemberRegister = 0x100;

    /**
     * 交班报表权限
     */
    int CashierReport = 0x200;

    /**
     * 库存查询权限
     */
    int ItemStockQuery = 0x400;

    /**
     * POS机设置权限
     */
    int PosSetting = 0x800;

    /**
     * 会员储值权限
     */
    int MemberSaving = 0x1000;

    /**
     * 赠送权限
     */
    int Giving = 0x2000;

    /**
     * 积分加减权限
     */
    int ScoreAddOrSub = 0x4000;


    /**
     * 查询它店库存权限
     */
    int OtherBranchStockQuery = 0x8000;

    /**
     * 会员管理权限
     */

    int MemberModify = 0x10000;


    /**
     * 清空商品权限
     */
    int GoodRemove = 0x40000;

    /**
     * 快速调价权限(标准版)
     */
    int QuicklyAdjustPriceStanderVersion = 0x40000;

    /**
     * 快速调价权限
     */
    int QuicklyAdjustPrice = 0x100000;

    /**
     * 编辑商品权限
     */
    int EditGoodItem = 0x80000;

    /**
     * 删除挂单
     */
    int suspendBillDelete = 0x80000;

    /**
     * 取消整单权限
     */
    int CancelTotalBill = 0x20000;

    /**
     * 挂单/取单权限
     */
    int suspendBill = 0x1000000;
}
