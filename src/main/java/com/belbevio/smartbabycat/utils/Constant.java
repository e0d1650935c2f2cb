/*
 * Numeric command codes for a fingerprint enrollment sequence, and a sleep helper. The enrollment
 * codes form six blocks, suffixed _11 to _16, and each block starts 11 above the one before.
 * Inside a block each step has a fixed offset: GetImageOne 0, Img2TzOne 1, TURNONOne 2, TURNOFFOne
 * 3, GetImageTwo 4, Img2TzTwo 5, RegModel 6, StoreModel 7, TURNON 8, TURNOFF 9, OVER 10. Block _16
 * breaks this layout because 56 and 65 are taken by other commands. The search, delete and weight
 * codes sit apart, at 170 to 174.
 */
package com.belbevio.smartbabycat.utils;

public class Constant {

    /**
     *  两个手指不能太近，小于这个距离认为是按了一个手指，需要为下面两种进行分开
     */
    public static final double SHORTDISTANCES = 1.2;

    /**
     * Sits below every step code, so it can never match a real enrollment step.
     */
    public final static int COMMAND_Nothing = -1;
    // 用于登记指纹
    // 处理一次手指，第一次放手指，第一次拿手指，第二次放手指，第二次拿手指
    public final static int COMMAND_GetImageOne_11 = 0;
    /**
     * Block starts are 0, 11, 22, 33, 44 and 55, so for any one step the six suffixes differ by 11
     * each.
     */
    public final static int COMMAND_GetImageOne_12 = 11;
    public final static int COMMAND_GetImageOne_13 = 22;
    public final static int COMMAND_GetImageOne_14 = 33;
    public final static int COMMAND_GetImageOne_15 = 44;
    public final static int COMMAND_GetImageOne_16 = 55;

    /**
     * Img2TzOne takes slot 1 of each block: 1, 12, 23, 34, 45. _16 takes 67, because 56 is
     * COMMAND_CheckFingerNum, whose replies FingerMangerActivity takes.
     */
    public final static int COMMAND_Img2TzOne_11 = 1;
    public final static int COMMAND_Img2TzOne_12 = 12;
    public final static int COMMAND_Img2TzOne_13 = 23;
    public final static int COMMAND_Img2TzOne_14 = 34;
    public final static int COMMAND_Img2TzOne_15 = 45;
    public final static int COMMAND_Img2TzOne_16 = 67;
    public final static int COMMAND_TURNONOne_11 = 2;
    public final static int COMMAND_TURNONOne_12 = 13;
    public final static int COMMAND_TURNONOne_13 = 24;
    public final static int COMMAND_TURNONOne_14 = 35;
    public final static int COMMAND_TURNONOne_15 = 46;
    public final static int COMMAND_TURNONOne_16 = 57;

    public final static int COMMAND_TURNOFFOne_11 = 3;
    public final static int COMMAND_TURNOFFOne_12 = 14;
    public final static int COMMAND_TURNOFFOne_13 = 25;
    public final static int COMMAND_TURNOFFOne_14 = 36;
    public final static int COMMAND_TURNOFFOne_15 = 47;
    public final static int COMMAND_TURNOFFOne_16 = 58;
    // 两个一组
    public final static int COMMAND_GetImageTwo_11 = 4;
    public final static int COMMAND_GetImageTwo_12 = 15;
    public final static int COMMAND_GetImageTwo_13 = 26;
    public final static int COMMAND_GetImageTwo_14 = 37;
    public final static int COMMAND_GetImageTwo_15 = 48;
    public final static int COMMAND_GetImageTwo_16 = 59;

    public final static int COMMAND_Img2TzTwo_11 = 5;
    public final static int COMMAND_Img2TzTwo_12 = 16;
    public final static int COMMAND_Img2TzTwo_13 = 27;
    public final static int COMMAND_Img2TzTwo_14 = 38;
    public final static int COMMAND_Img2TzTwo_15 = 49;
    public final static int COMMAND_Img2TzTwo_16 = 60;
    /**
     * TURNON takes offset 8 because RegModel (6) and StoreModel (7), declared further down, fill
     * the slots before it.
     */
    public final static int COMMAND_TURNON_11 = 8;
    public final static int COMMAND_TURNON_12 = 19;
    public final static int COMMAND_TURNON_13 = 30;
    public final static int COMMAND_TURNON_14 = 41;
    public final static int COMMAND_TURNON_15 = 52;
    public final static int COMMAND_TURNON_16 = 63;

    public final static int COMMAND_TURNOFF_11 = 9;
    public final static int COMMAND_TURNOFF_12 = 20;
    public final static int COMMAND_TURNOFF_13 = 31;
    public final static int COMMAND_TURNOFF_14 = 42;
    public final static int COMMAND_TURNOFF_15 = 53;
    public final static int COMMAND_TURNOFF_16 = 64;

    public final static int COMMAND_OVER_11 = 10;
    public final static int COMMAND_OVER_12 = 21;
    public final static int COMMAND_OVER_13 = 32;
    public final static int COMMAND_OVER_14 = 43;
    public final static int COMMAND_OVER_15 = 54;
    /**
     * OVER_16 is 66 rather than 55 + 10 = 65, because 65 is COMMAND_SAVETEXT_16.
     */
    public final static int COMMAND_OVER_16 = 66;
    // 两种指纹，合成模板，暂时只需要合成模板，不需要创建模板
    // 合一种，分两种
    public final static int COMMAND_RegModel_11 = 6;
    public final static int COMMAND_RegModel_12 = 17;
    public final static int COMMAND_RegModel_13 = 28;
    public final static int COMMAND_RegModel_14 = 39;
    public final static int COMMAND_RegModel_15 = 50;
    public final static int COMMAND_RegModel_16 = 61;
    public final static int COMMAND_StoreModel_11 = 7;
    public final static int COMMAND_StoreModel_12 = 18;
    public final static int COMMAND_StoreModel_13 = 29;
    public final static int COMMAND_StoreModel_14 = 40;
    public final static int COMMAND_StoreModel_15 = 51;
    public final static int COMMAND_StoreModel_16 = 62;

    //读文件指令
    public final static int COMMAND_SAVETEXT_16 = 65;

    /**
     * 56 is 55 + 1, the slot that Img2TzOne_16 would otherwise take.
     */
    public final static int COMMAND_CheckFingerNum = 56;


    //查询，删除指纹，体重
    public final static int COMMAND_SearchGetImage = 170;
    public final static int COMMAND_SearchImg2Tz = 171;
    public final static int COMMAND_Search = 172;
    public final static int COMMAND_DeleteFinger = 173;
    public final static int COMMAND_GetWeight = 174;

    //让线程休眠
    public static void sleepms(int ms) {
        // An interruption ends the wait early; the exception is printed and not rethrown, so the
        // caller simply returns.
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
