package com.sylalin.sspostd.dao;

/**
 * 零钱处理模式
 */
public interface OddChangeMode {
    /**
     * Plain sequential codes, not bit flags; None is 0.
     */
    int None = 0;
    int CutToJiao = 1;// 抹零到角
    int CutToYuan = 2;// 抹零到元
    int RoundToYuan = 3;// 四舍五入到元
    int RoundToJiao = 4;// 四舍五入到角
    int CutToFiveYuan = 5;// 抹零到5元
    int CutToTenYuan = 6;// 抹零到10元
}
