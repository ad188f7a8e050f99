package com.dralero.dev.pinpad;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.DeviceUnkownException;

/**
 * Singleton wrapper over IJHKeyService, reached through the binder that PinPadManager returns.
 */
public class JHKeyManager {

	private static JHKeyManager instance = null;
	
	private IJHKeyService service = null;
	
	private JHKeyManager(IBinder binder) throws DeviceBaseException {
		// A null binder means the service is unavailable. instance then stays null, so the next
		// getManager call tries again.
		if (null == binder) {
			throw new DeviceNotSupportException("un support jh service");
		}
		
		service = IJHKeyService.Stub.asInterface(binder);
	}
	
	/**
	 * Not synchronized. The first context passed decides the binder, and later contexts are
	 * ignored.
	 */
	public static JHKeyManager getManager(Context context) throws DeviceBaseException {
		if (null == instance) {
			try {
				// A RemoteException while fetching the binder becomes DeviceNotSupportException.
				instance = new JHKeyManager(PinPadManager.getManager(context).getServiceBinder());
			} catch (RemoteException e) {
				throw new DeviceNotSupportException("un support jh service,remote exception " + e.getMessage());
			}
		}
		
		return instance;
	}
	
	/**
	 * 导入经加密的主密钥
	 * @param keyType 密钥类型
	 * @param decryptId 解密算法标识
	 * @param utilizeKey 使用的密钥序号
	 * @param data 待导入的密钥密文
	 * @param namelessKey 密钥校验数据
	 * @throws DeviceBaseException
	 */
	public void loadJHMainKeyByPkEncrypt(int keyType, int decryptId,int utilizeKey, byte[] data, byte[] namelessKey) throws DeviceBaseException {
		try {
			// The service returns a status code, and DeviceErrorHandler turns a failing code into
			// a DeviceBaseException.
			DeviceErrorHandler.throwException(service.loadJHMainKeyByPkEncrypt(keyType, decryptId,utilizeKey, data, namelessKey));
		} catch (RemoteException e) {			
			throw new DeviceUnkownException();
		}
	}

	
	/**
	 * 导入国密SM4密钥
	 * @param keyIndex 密钥索引
	 * @param keyFlag 密钥状态标记
	 * @param key 密钥
	 * @param checkValue 密钥校验值
	 * @throws DeviceBaseException
	 */
	public void loadJHSm4Mainkey(int keyIndex, int keyFlag,byte[] key, byte[] checkValue) throws DeviceBaseException{
		try {
			DeviceErrorHandler.throwException(service.loadJHSm4Mainkey(keyIndex, keyFlag, key, checkValue));
		} catch (RemoteException e) {			
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 导入工作密钥
	 * @param keyType 密钥类型
	 * @param mKeyIndex 使用的主密钥索引
	 * @param workKeyFlag 工作密钥的标记
	 * @param encryptKey 密钥
	 * @param checkValue 密钥校验值
	 * @throws DeviceBaseException
	 */
	public void loadJHWorkKey(int keyType, int mKeyIndex, int workKeyFlag,
			byte[] encryptKey, byte[] checkValue) throws DeviceBaseException {
		try {
			DeviceErrorHandler.throwException(service.loadJHWorkKey(keyType, mKeyIndex, workKeyFlag, encryptKey, checkValue));
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
		
	}

	/**
	 * 使用TDK加密、解密数据
	 * @param b_encrypt 是否加密
	 * @param keyFlag 密钥状态标记
	 * @param data 待加密或解密数据
	 * @return 加密或解密后的数据
	 * @throws DeviceUnkownException 远程调用失败时抛出
	 */
	public byte[] encryptByJHTDK(boolean b_encrypt, byte keyFlag, byte[] data) throws DeviceBaseException{
		try {
			BinderRet ret = service.encryptByJHTDK(b_encrypt, keyFlag, data);
			// The status is checked before the data is read, so a failing code throws instead of
			// returning data. A RemoteException becomes DeviceUnkownException.
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		} 
		
	}

	/**
	 * 使用国密SM4密钥加密、解密数据
	 * @param b_encrypt 是否加密
	 * @param mKeyFlag 加密或解密使用的密钥标记
	 * @param data 待加密或解密数据
	 * @return 加密或解密后的数据
	 * @throws DeviceUnkownException 远程调用失败时抛出
	 */
	public byte[] encryptDataUseJHSM4(boolean b_encrypt, byte mKeyFlag, byte[] data) throws DeviceBaseException{
		try {
			BinderRet ret = service.encryptDataUseJHSM4(b_encrypt, mKeyFlag, data);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {		
			e.printStackTrace();
			throw new DeviceUnkownException();
		}		
	}
	
	/**
	 * 导入主密钥
	 * @param keyFlag 密钥状态标记
	 * @param key 密钥
	 * @param checkValue 密钥的校验值
	 * @throws DeviceBaseException
	 */
	public void loadJHMainkey(int keyFlag, byte[] key, byte[] checkValue) throws DeviceBaseException{
		try {
			DeviceErrorHandler.throwException(service.loadJHMainkey(keyFlag, key, checkValue));
		} catch (RemoteException e) {		
			throw new DeviceUnkownException();
		}
	}

}
