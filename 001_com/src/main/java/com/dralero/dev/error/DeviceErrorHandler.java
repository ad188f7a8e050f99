/*
 * Converts between device exceptions and single int error codes, in both directions.
 * exceptionToCode maps generic failures to the fixed codes -1 to -8, and device indications to
 * their packed code. throwException(int) reverses this: it builds generic exceptions directly, and
 * builds device exceptions by reflection from a static table of device ID to class name, calling
 * each class's public short constructor. getErrorReson runs a code through that reversal to get
 * its text. The table is filled once in the static initializer and is only read after that.
 */
package com.dralero.dev.error;

import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.Constructor;

public class DeviceErrorHandler {

	public static final int ERROR_UNKOWN = -1;
	public static final int ERROR_TIMEOUT = -2;
	public static final int ERROR_DEVICE_BUSY = -3;
	public static final int ERROR_SERVICE_NOT_INIT = -4;
	public static final int ERROR_SERVICE_NOT_FOUND = -5;
	public static final int ERROR_ARGS = -6;
	public static final int ERROR_PERMISSION_DENY = -7;
	public static final int ERROR_DEVICE_NOT_SUPPORT = -8;

	/**
	 * Keys are unsigned device IDs and values are class names resolved by reflection, so each
	 * named class needs a public constructor that takes a short.
	 */
	private static final SparseArray<String> sDeviceMap = new SparseArray<String>();

	static {
		// 设备ID -> 异常类名
		sDeviceMap.put(0, SystemDevException.class.getName());
		sDeviceMap.put(1, PinpadException.class.getName());
		sDeviceMap.put(2, MagCardException.class.getName());
		sDeviceMap.put(3, ICCardException.class.getName());
		sDeviceMap.put(13, ICCardException.class.getName());
		sDeviceMap.put(4, PSAMCardException.PSAMCard1Exception.class.getName());
		sDeviceMap.put(5, PSAMCardException.PSAMCard2Exception.class.getName());
		sDeviceMap.put(6, PSAMCardException.PSAMCard3Exception.class.getName());
		sDeviceMap.put(7, PrinterException.class.getName());
		sDeviceMap.put(8, RFCardException.class.getName());
		sDeviceMap.put(14, Memory4442CardException.class.getName());
		sDeviceMap.put(15, BarCodeException.class.getName());
		sDeviceMap.put(17, Memory102CardException.class.getName());
		sDeviceMap.put(18, Memory1608CardException.class.getName());
		sDeviceMap.put(19, MemoryAT24C02CardException.class.getName());
		// Keys 20 to 23 reuse the classes for 14, 17, 18 and 19, and those constructors fix their
		// own device ID, so a code for device 20 is rebuilt as device 14 and re-encodes
		// differently.
		sDeviceMap.put(20, Memory4442CardException.class.getName());
		sDeviceMap.put(21, Memory102CardException.class.getName());
		sDeviceMap.put(22, Memory1608CardException.class.getName());
		sDeviceMap.put(23, MemoryAT24C02CardException.class.getName());
		// Keys from 129 up are device bytes 0x81 and above read unsigned; for example,
		// ExternalPinpadException's 0x83 is key 131.
		sDeviceMap.put(129,SerialPortException.SerialPort1Exception.class.getName());
		sDeviceMap.put(130,SerialPortException.SerialPort2Exception.class.getName());
		sDeviceMap.put(131,ExternalPinpadException.class.getName());
		sDeviceMap.put(132, IDCardException.class.getName());
		sDeviceMap.put(133, ExternalRFCardException.class.getName());
		sDeviceMap.put(134, SignaturePadException.class.getName());
		sDeviceMap.put(135, SMException.class.getName());
		sDeviceMap.put(136, SerialPortException.SerialPortUsbException.class.getName());
		sDeviceMap.put(137, RSAException.class.getName());
		sDeviceMap.put(11,SerialPortException.SerialPortKKKException.class.getName());
	}

	/**
	 * Generic types are tested before DeviceIndicationException, so a type matching several checks
	 * gets the first code; indication exceptions return their packed code.
	 */
	public static int exceptionToCode(DeviceBaseException e) {
		// Types that match none of the checks below keep ERROR_UNKOWN.
		int ret = ERROR_UNKOWN;
		
		if (e instanceof TimeOutException) {
			ret = ERROR_TIMEOUT;
		} else if (e instanceof DeviceBusyException) {
			ret = ERROR_DEVICE_BUSY;
		} else if (e instanceof DeviceServiceInitException) {
			ret = ERROR_SERVICE_NOT_INIT;
		} else if (e instanceof DeviceNotFoundException) {
			ret = ERROR_SERVICE_NOT_FOUND;
		} else if(e instanceof DeviceArgsException){
			ret = ERROR_ARGS;
		} else if(e instanceof DevicePermissionDeny){
			ret = ERROR_PERMISSION_DENY;
		}else if(e instanceof DeviceNotSupportException){
			ret = ERROR_DEVICE_NOT_SUPPORT;
		} else if (e instanceof DeviceIndicationException) {
			DeviceIndicationException dL = (DeviceIndicationException) e;
			ret = dL.getErrorCode();
		}

		return ret;
	}

	/**
	 * Zero and positive codes throw nothing and give an empty string, while every negative code
	 * reaches a throw whose exception supplies the text.
	 */
	public static String getErrorReson(int errorCode) {
		try {
			DeviceErrorHandler.throwException(errorCode);
		} catch (DeviceBaseException e) {
			return e.getErrorReason();
		}
		return "";
	}

	/**
	 * A null name, a missing class or constructor, or a failing constructor throws here, and both
	 * callers turn that into a fallback exception.
	 */
	private static Object newInstance(String className, short errorId) throws Exception{
		// 得到类
		Class newoneClass = Class.forName(className);
		// 构造array
		Class[] argsClass = new Class[] { short.class };
		// 构造参数
		Constructor cons = newoneClass.getConstructor(argsClass);
		// 构造对象
		return cons.newInstance(errorId);
	}

	public static void throwException(byte devId, short errId) throws DeviceIndicationException {
		try {
			// Masking reads the byte unsigned, so 0x83 looks up key 131. An unmapped ID gives a
			// null name, whose lookup fails and falls into the fallback below.
			Object instance = newInstance(getDeviceClassName(devId & 0xFF), errId);			
			// Throwing the built instance sends it into the catch below, which rethrows device
			// exceptions with their own type.
			throw (Exception) instance;
		} catch (Exception e) {
			if (e instanceof DeviceBaseException) {
				throw (DeviceIndicationException) e;
			}else{
				// Lookup or reflection failures are reported as a plain DeviceIndicationException
				// with the same IDs.
				e.printStackTrace();
				throw new DeviceIndicationException(devId, errId);
			}
		}
	}

	public static void throwException(int errorCode) throws DeviceBaseException {
		// Zero and positive codes mean success.
		if (errorCode >= 0) {
			return;
		}

		// Values -1 to -8 always take the generic cases first, so a packed code equal to one of
		// them, such as device 2 with error ID 0 (-2), reads as a generic error.
		switch (errorCode) {
		case ERROR_TIMEOUT:
			throw new TimeOutException();
		case ERROR_DEVICE_BUSY:
			throw new DeviceBusyException();
		case ERROR_SERVICE_NOT_INIT:
			throw new DeviceServiceInitException();
		case ERROR_SERVICE_NOT_FOUND:
			throw new DeviceNotFoundException();
		case ERROR_ARGS:
			throw new DeviceArgsException();
		case ERROR_PERMISSION_DENY:
			throw new DevicePermissionDeny();
		case ERROR_DEVICE_NOT_SUPPORT:
			throw new DeviceNotSupportException();
		case ERROR_UNKOWN:
			throw new DeviceUnkownException();
		default: {
			// Example: -33039 decodes to device 15 and error 0x81, which gives a BarCodeException
			// carrying EXP_BARCODE_CANCELED.
			int devId = DeviceIndicationException.getDeviceId(errorCode) & 0xFF;
			int errId = DeviceIndicationException.getErrorId(errorCode) & 0xFFFF;
			// Checking the table first keeps unmapped devices away from reflection.
			if (sDeviceMap.get(devId) == null) {
				throw new DeviceUnkownException();
			}
			try {
				Object instance = newInstance(getDeviceClassName(devId), (short) errId);
				throw (Exception) instance;
			} catch (Exception e) {
				// If reflection fails or the instance is not a device exception,
				// DeviceUnkownException is thrown instead of a rebuilt exception.
				if (e instanceof DeviceBaseException) {
					throw (DeviceBaseException) e;
				}
				throw new DeviceUnkownException();
			}
		}
		}
	}

	private static String getDeviceClassName(int deviceId) {
		String deviceName = sDeviceMap.get(deviceId);
		// An empty name is treated like a missing entry.
		if (TextUtils.isEmpty(deviceName)) {
			return null;
		}
		return deviceName;
	}
}
