/*
 * Maps the numeric nation and sex codes decoded from the card to display names.
 */
package com.dralero.dev.idcard;

public class IDCardUtil {

    static final String[] nationNames = {
            "未知","汉","蒙古","回","藏","维吾尔", "苗","彝","壮","布依", "朝鲜","满","侗","瑶","白","土家",
            "哈尼", "哈萨克", "傣","黎","傈僳", "佤","畲", "高山","拉祜","水","东乡", "纳西", "景颇", "柯尔克孜",
            "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌",
            "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固",
            "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"
    };

    public static final String getNationName(String key){
        try{
            // A non-numeric key or a negative index throws and is caught, so both also give 未知.
            // For example, "01" parses to 1 and gives 汉.
            int index = Integer.parseInt(key);
            return index >= nationNames.length ? "未知":nationNames[index];
        }catch (Exception e){
            e.printStackTrace();
        }


        return "未知";
    }

    /**
     * Only the exact codes "0", "1" and "2" are matched, and any other string gives 未说明.
     */
    public static final String getSexName(String ch){
        if(ch.equals("0"))
            return "未知";
        else if (ch.equals("1"))
            return "男";
        else if(ch.equals("2"))
            return "女";
        else {
            return "未说明";
        }
    }
}
