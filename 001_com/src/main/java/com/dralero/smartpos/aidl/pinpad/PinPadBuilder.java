/*
 * Groups the int and byte codes used with the pinpad classes into nested interfaces, one per kind
 * of parameter. Fields of an interface are implicitly public static final, so each code is a
 * compile-time constant. Several groups reuse the same numbers, so a value has meaning only
 * together with the parameter it is passed as.
 */
package com.dralero.smartpos.aidl.pinpad;

public interface PinPadBuilder {
    public static class PinpadId{
        public static final int METAL = 1;
        public static final int BUILTIN = 2;
        public static final int EXTERNAL = 3;
    }

    public interface PIN_CANCEL_MODE {
        /**
         * The (byte) cast is needed because 0x81 lies outside the byte range; the stored values
         * are negative, -127 here and -126 for NORMAL.
         */
        byte DEFAULT = (byte) 0x81; // 默认取消

        byte NORMAL = (byte) 0x82; // 下发F4交易取消指令

    };
    
    public interface PIN_ENCRYPT_MODE {
        byte MODE_ZERO = 0x00;// 不做处理

        byte MODE_ONE = 0x01;// epp模式

        byte MODE_TWO = 0x02;// 双倍长模式

        byte MODE_THREE = 0x03;// x9_8

    };
    
    public interface PIN_CARDCAL {
        
        byte NO_NEED_CARD = 0x00;// 无卡号参与计算
        
        byte NEED_CARD = 0x01;// 需要卡号参与计算

    };

    /**
     * The SM-prefixed key types continue at 0x03 to 0x05 after PIK, TDK and MAK at 0x00 to 0x02.
     */
    public interface WORKKEYTYPE {

        byte PIK = 0x00;

        byte TDK = 0x01;

        byte MAK = 0x02;
        
        //国密PIK
        
        byte SMPIK = 0x03;

        //国密TDK
        
        byte SMTDK = 0x04;

        //国密MAK
        
        byte SMMAK = 0x05;

    };
    
    public interface MAC_MODE{
    
        /**
         * Values above 0x7F need the cast and are stored as negative bytes, such as -128 for 0x80
         * and -63 for 0xc1.
         */
        byte DEFAULT=(byte) 0x80;
        byte PROCESS=(byte) 0x81;
        byte PROCESS_SR=(byte) 0xc1;
        
        //国密MAC
        
        byte SM4_DEFAULT=(byte) 0x00;
        byte SM4_SNK=(byte) 0x02;
    }
    
    /**
     * Numbers the SM key types from 0x01, whereas WORKKEYTYPE gives the same names 0x03 to 0x05,
     * so the two groups cannot be swapped.
     */
    public interface MAINKEYTYPE{
        //国密
    
        byte SMPIK = 0x01;

        byte SMMAK = 0x02;

        byte SMTDK = 0x03;

    
    }
    
    public interface GETPIN_MODE {

        byte DEFAULT = 0x00;


        byte PROCESS = 0x01;

    };

    public interface KEYBOARDTYPE {
    
        byte INNERKEYBOARD = 0x11;
        
        byte EXKEYBOARD = 0x12;
    }; 
    
    /**
     * DEFAULT, BIT1_ECB, BIT1_TDKKEY and SM4_BIT1_CBC are all 0x00 and set no bit, while 0x02 and
     * 0x40 occupy separate bits and can be OR-ed into one mode byte; SM4_BIT1_ECB shares 0x02 with
     * BIT1_CBC.
     */
    public interface DATAENCRYPT_MODE {
    
        byte DEFAULT = 0x00;
        
        byte PROCESS = 0x01;

        /**
         * (byte) 0x80 is stored as -128.
         */
        byte SM4_DEFAULT= (byte) 0x80;
        
        byte BIT1_CBC = 0x02;

        byte BIT1_ECB = 0x00;

        byte BIT6_MACKEY = 0x40;

        byte BIT1_TDKKEY = 0x00;


        //SM4
    
        byte SM4_BIT1_CBC=0x00;
        
        byte SM4_BIT1_ECB=0x02;
    };
    public interface PIN_INPUT_TIMES{
        byte TIMES_ONCE=0x00;//一次
        byte TIMES_TWICE=0x01;//2次
    };
    
    /**
     * Bounds of 4 and 12, stored as int like PinInfo's minLenth and maxLenth.
     */
    public interface PIN_LENGTH{
        
        int MAX_LENGTH=12;
        
        int MIN_LENGTH=4;
    }
    
    /**
     * Codes run from 0x00 to 0x0B: the three names ending in EK, then PIK, MAK and TDK, then
     * SM-prefixed copies of all six in the same order.
     */
    public interface CV_KEY_YTPE{
        
        byte PIKEK=0x00;
        byte MAKEK=0x01;
        byte TDKEK=0x02;
        
        byte PIK=0x03;
        byte MAK=0x04;
        byte TDK=0x05;
        
        //国密
        
        byte SMPIKEK=0x06;
        byte SMMAKEK=0x07;
        byte SMTDKEK=0x08;
        byte SMPIK=0x09;
        byte SMMAK=0x0A;
        byte SMTDK=0x0B;
    }
    
    public interface CV_LENGTH_YTPE{
        
        byte LENGTH_4=0x00;
        byte LENGTH_8=0x01;
    }
    
    //计算mac的方式， XOR等
    public interface MACMETHOD_TYPE{
        /**
         * The codes run from 0x00 to 0x06, then 0x08, 0x09 and 0x0B.
         */
        byte TYPE_X9_9=0x00;

        byte TYPE_BOC_EXTENED=0x01;

        byte TYPE_CUP_ECB=0x02;

        byte TYPE_X919=0x03;

        byte TYPE_X919_00=0x04;

        byte TYPE_X919_MP=0x05;

        byte TYPE_XOR_3DES=0x06;

        //国密算法
        
        byte TYPE_CUP_SM4 = 0x08;

        //计算结果16位
        
        byte TYPE_CUP_ECB_16 = 0x09;
        
        //SM4 ECB algorithm for CPU
        
        byte TYPE_SM4_CPU_ECB = 0x0B;
    }
    
    public interface PROJECT{
        byte ZJNX=0x00;
        byte TL=0x01;
    }
}
