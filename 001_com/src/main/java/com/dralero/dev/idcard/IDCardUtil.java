/*
 * Turns numeric code strings read from an ID card into Chinese display names for nation and sex,
 * using 未知 or 未说明 for codes it cannot map.
 */
package com.dralero.dev.idcard;

/**
 * 二代证信息转换工具
 */
public class IDCardUtil {
    final static String UNKONW = "未知";
    final static String UNEXPLAIN = "未说明";
    /**
     * Index 0 is 未知, and indexes 1 to 56 are the nation names in code order, so "01" parses to 1
     * and gives 汉.
     */
    final static String[] NATION_NAMES = {"未知",
            "汉", "蒙古", "回", "藏",
            "维吾尔", "苗", "彝", "壮",
            "布依", "朝鲜", "满", "侗",
            "瑶", "白", "土家", "哈尼",
            "哈萨克", "傣", "黎", "傈僳",
            "佤", "畲", "高山", "拉祜",
            "水", "东乡", "纳西", "景颇",
            "柯尔克孜", "土", "达斡尔", "仫佬",
            "羌", "布朗", "撒拉", "毛南",
            "仡佬", "锡伯", "阿昌", "普米",
            "塔吉克", "怒", "乌孜别克", "俄罗斯",
            "鄂温克", "德昂", "保安", "裕固",
            "京", "塔塔尔", "独龙", "鄂伦春",
            "赫哲", "门巴", "珞巴", "基诺"
    };

    public static final String getNationName(String strIndex) {
        try {
            int index = Integer.parseInt(strIndex);
            // Codes 57 and above return 未知, and so do unparsable strings or negative numbers,
            // because the exception they cause is caught below.
            if (index >= NATION_NAMES.length) {
                return UNKONW;
            }
            return NATION_NAMES[index];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKONW;
    }

    public static final String getSexName(String strIndex) {
        // Matches exact strings only: "0" gives 未知, "1" 男, "2" 女, and anything else such as "9"
        // gives 未说明. A null argument throws NullPointerException.
        if (strIndex.equals("0")) {
            return UNKONW;
        } else if (strIndex.equals("1")) {
            return "男";
        } else if (strIndex.equals("2")) {
            return "女";
        } else {
            return UNEXPLAIN;
        }
    }
}
