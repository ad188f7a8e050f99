/*
 * Defines the string names under which the device's hardware services are identified, one constant
 * per service, with no logic of its own. A manager class ties itself to one of these through the
 * bName of its DeviceName annotation, as BarCodeManager does with the barcode name. The names
 * cover the base initialization service in regular, pre-release and vendor debug forms, contact,
 * contactless and memory card readers, PSAM slots 1 to 3, serial ports, the printer, keypads and
 * several crypto and caller-check services. Every field is a static final String compile-time
 * constant, so Java inlines its text into each class that uses it, and changing a value means
 * recompiling those classes too.
 */
package com.dralero.dev;

/**
 * Some services come in a plain form and a _VERTICAL form whose value ends in _vertical, which the
 * existing notes tie to manual power-off reset on vertical-screen devices; they are separate
 * names, and the caller must choose one. A value does not always repeat the wording of its
 * constant's name (the K21 serial name ends in serial_kkk, and the AT24C02 names use 2402), so
 * search by value when tracing a name seen at runtime.
 */
public class DeviceService {

    /**
     * 设备初始化服务
     * */
    public static final String DEVICE_BASE_SERVICE_NAME = "dralero_device_base_service";
    /**
     * 设备预发布服务的初始化
     */
    public static final String DEVICE_BASE_PRE_RELEASE_SERVICE_NAME = "dralero_device_base_pre_release_service";
    /**设备厂商调试用初始化服务*/
    public static final String DEVICE_BASE_LOCAL_SERVICE_NAME = "dralero_local_device_base_service";
    /**磁条卡*/
    public static final String DEVICE_MAGCARD_SERVICE_NAME = "dralero_device_magcard";
    /**打印机*/
    public static final String DEVICE_PRINTER_SERVICE_NAME = "dralero_device_printer";
    /**接触式IC卡*/
    public static final String DEVICE_ICCARD_SERVICE_NAME = "dralero_device_iccard";
    /**接触式IC卡(竖屏手动断电复位)*/
    public static final String DEVICE_ICCARD_SERVICE_NAME_VERTICAL = "dralero_device_iccard_vertical";
    /**非接触式IC卡*/
    public static final String DEVICE_RFCARD_SERVICE_NAME = "dralero_device_rfcard";
    /**非接外置式IC卡*/
    public static final String DEVICE_EXTERNAL_RFCARD_SERVICE_NAME = "dralero_device_ex_rfcard";
    /**psam卡卡槽1*/
    public static final String DEVICE_PSAMCARD1_SERVICE_NAME = "dralero_device_psamcard1";
    /**psam卡卡槽2*/
    public static final String DEVICE_PSAMCARD2_SERVICE_NAME = "dralero_device_psamcard2";
    /**psam卡卡槽3*/
    public static final String DEVICE_PSAMCARD3_SERVICE_NAME = "dralero_device_psamcard3";
    /**密码键盘*/
    public static final String DEVICE_PINPAD_SERVICE_NAME = "dralero_device_pinpad";
    /**系统组件*/
    public static final String DEVICE_SYSTEM_SERVICE_NAME = "dralero_device_system";
    /**一维码扫描服务*/
    public static final String DEVICE_BARCODE_SERVICE_NAME = "dralero_device_bardcode";
    /**串口1服务*/
    public static final String DEVICE_SERIAL1_SERVICE_NAME = "dralero_device_serial1";
    /**串口2服务*/
    public static final String DEVICE_SERIAL2_SERVICE_NAME = "dralero_device_serial2";
    /**串口服务（USB）*/
    public static final String DEVICE_SERIALUSB_SERVICE_NAME = "dralero_device_serial_usb";

    /**串口服务（USB K21专用）*/
    public static final String DEVICE_SERIALK21_SERVICE_NAME = "dralero_device_serial_kkk";
    /**EMV服务*/
    public static final String DEVICE_EMV_SERVICE_NAME = "dralero_device_emv";
    /**OLED服务*/
    public static final String DEVICE_OLED_SERVICE_NAME = "dralero_device_oled_service";
    /**idcard服务*/
    public static final String DEVICE_IDCARD_SERVICE_NAME = "dralero_device_idcard_service";
    /**externalPinPad服务*/
    public static final String DEVICE_EXTERNALPINPAD_SERVICE_NAME = "dralero_device_externalpinpad_service";
    /**dcardmemory 4442服务*/
    public static final String DEVICE_MEMORYCARD_4442_SERVICE_NAME = "dralero_device_memorycard_4442_service";
    /**dcardmemory 102服务*/
    public static final String DEVICE_MEMORYCARD_102_SERVICE_NAME = "dralero_device_memorycard_102_service";
    /**dcardmemory 1608服务*/
    public static final String DEVICE_MEMORYCARD_1608_SERVICE_NAME = "dralero_device_memorycard_1608_service";
    /**dcardmemory AT24C02服务*/
    public static final String DEVICE_MEMORYCARD_AT24C02_SERVICE_NAME = "dralero_device_memorycard_2402_service";
    
    /**dcardmemory 4442服务(竖屏手动断电复位)*/
    public static final String DEVICE_MEMORYCARD_4442_SERVICE_NAME_VERTICAL = "dralero_device_memorycard_4442_service_vertical";
    /**dcardmemory 102服务(竖屏手动断电复位)*/
    public static final String DEVICE_MEMORYCARD_102_SERVICE_NAME_VERTICAL = "dralero_device_memorycard_102_service_vertical";
    /**dcardmemory 1608服务(竖屏手动断电复位)*/
    public static final String DEVICE_MEMORYCARD_1608_SERVICE_NAME_VERTICAL = "dralero_device_memorycard_1608_service_vertical";
    /**dcardmemory AT24C02服务(竖屏手动断电复位)*/
    public static final String DEVICE_MEMORYCARD_AT24C02_SERVICE_NAME_VERTICAL = "dralero_device_memorycard_2402_service_vertical";
    
    /**signature pad服务*/
    public static final String DEVICE_SIGNATURE_PAD_SERVICE_NAME = "dralero_device_signature_pad";
    
    /**
     * 服务端验证调用者是否在设置的白名单内
     */
    public static final String DEVICE_VERIFY_PROJECT_SERVICE_NAME = "dralero_device_verify_project";
    
    /**软件国密服务*/
    public static final String DEVICE_SOFT_SM_SERVICE_NAME = "dralero_device_soft_sm";
    
    /**RSA密钥存储服务*/
    public static final String DEVICE_RSA_STORAGE_SERVICE_NAME = "dralero_device_rsa_storage";
}
