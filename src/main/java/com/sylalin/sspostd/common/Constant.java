/*
 * Shared constants grouped as interface fields: Ali face keys, device brand strings, printer
 * connection kinds, product type codes, special category ids, project names and face payment
 * types.
 */
package com.sylalin.sspostd.common;

public class Constant {
    //Ali Face ISV
    public static final String ALI_ISV_PID = "YOUR_ALI_ISV_PID";
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";

    public interface DEVICE_BRAND {
        String SUNMI = "SUNMI";
        String HISENSE = "hisense";
    }

    public interface Printer {
        int DEVICE_EMBED = 0;

        int USB = 1;

        int SERIAL = 2;
    }

    public interface ProductType {
        int Stander = 0;
        int StarShine = 10;
        int Nebula = 14; //星云
        int StarFire = 15; //星火
    }

    /**
     * These category ids are all negative.
     */
    public interface SpecialCategory {
        int ALL = -1;
        int JUICE = -2;
        int TOP = -3;
    }

    public interface ProjectName {
        String HZ_CQ = "项目1";
        String CD_LH = "项目2";
        String YS_LS = "项目3";
    }

    public interface FaceType{
        int ALI = 2;
        int WX = 4;
    }
}
