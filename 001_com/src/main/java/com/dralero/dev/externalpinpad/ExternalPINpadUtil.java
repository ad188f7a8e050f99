/*
 * Builds byte payloads for an external PIN pad. getAuthCode zero-pads its input to whole 8-byte
 * blocks. It chains those blocks through single DES under the left key half, then ends with a
 * decrypt under the right half and an encrypt under the left. The formartStr variants turn text
 * into display bytes: characters that need more than one byte in the default charset are looked up
 * in bzHANZILIB, a 0x80 end marker can be added, and the result is zero-padded to a multiple of 8.
 */
package com.dralero.dev.externalpinpad;

import com.dralero.dev.util.SecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExternalPINpadUtil {

	/**
	 * Position i in this string is sent as the byte 0x7F + i, so reordering or inserting
	 * characters changes every code after that point.
	 */
	private static final String bzHANZILIB = "￥请输入密码余额元您的再金银联欢迎光临福建升腾资讯";
	
	/**
	 * key must hold at least 16 bytes, and only the first 16 are read. UID may be null and is then
	 * left out. Example: 10 data bytes and 3 random bytes give len 13, so three zero bytes are
	 * added and two blocks are chained, giving an 8-byte result. With no input bytes at all there
	 * is no first block to encrypt.
	 */
	public static byte[] getAuthCode(byte[] key,byte[] datas,byte[] random,byte[] UID) throws IOException {
		byte[] keyL = new byte[8];
		byte[] keyR = new byte[8];
		System.arraycopy(key, 0, keyL, 0, 8);
		System.arraycopy(key, 8, keyR, 0, 8);
		int len = datas.length + random.length + (UID!=null?UID.length:0);
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(datas);
		bout.write(random);
		if(UID!=null)bout.write(UID);
		if(len%8!=0){
			for(int i=0;i<8 - (len%8);i++){
				bout.write(0x00);
			}
		}
		
		byte[] iData = bout.toByteArray();
		
		byte[][] iDatas = new byte[iData.length/8][8];
		for(int i=0;i<iData.length/8;i++){
			System.arraycopy(iData, 8*i, iDatas[i], 0, 8);
		}
		
		// DES-CBC chain with the left key half, then decrypt with the right half and encrypt with the left half
		byte[] tmpData = SecurityUtil.encryptDes(keyL, iDatas[0]);
		
		for(int i=1;i<iData.length/8;i++){
			tmpData = xor(tmpData, iDatas[i]);
			tmpData = SecurityUtil.encryptDes(keyL, tmpData);
		}
		
		tmpData = SecurityUtil.decryptDes(keyR, tmpData);
		tmpData = SecurityUtil.encryptDes(keyL, tmpData);
		
		return tmpData;
	}
	
	/**
	 * Only called here on 8-byte blocks; operands of unequal length throw IOException.
	 */
	private static byte[] xor(byte[] data1, byte[] data2) throws IOException {
		if (data1.length != data2.length) {
			throw new IOException();
		}
		byte[] result = new byte[data1.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((data1[i] ^ data2[i]) & 0xff);
		}
		return result;
	}
	
	public static byte[] formartStr(String str) throws Exception{
		return formartStr(str, true);
	}
	
	/**
	 * Example with isEnd true: "AB" gives 0x41, 0x42, 0x80, then five zero bytes to fill one
	 * 8-byte block. An empty string with isEnd false gives an empty array. A multi-byte character
	 * missing from the table throws a plain Exception.
	 */
	public static byte[] formartStr(String str,boolean isEnd) throws Exception{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte base = 0x7F;
		for(int i=0;i<str.length();i++){
			char one = str.charAt(i);
			String oneStr = String.valueOf(one);
			if(oneStr.getBytes().length>1){
				// multi-byte characters are encoded as base + their position in the pinpad's character table
				int index = bzHANZILIB.indexOf(one);
				if(index==-1)throw new Exception();
				// write keeps only the low 8 bits, so the first table character is sent as 0x7F
				// and the second as 0x80.
				bout.write(index + base);
			}else{
				bout.write(oneStr.getBytes());
			}
		}
		if(isEnd)bout.write(0x80);
		byte[] datas = bout.toByteArray();
		if(datas.length % 8!=0){
			for(int i=0;i<8-(datas.length % 8);i++){
				bout.write(0x00);
			}
		}
		return bout.toByteArray();
	}

	
	/**
	 * Uses the same encoding as formartStr, but a multi-byte character missing from the table is
	 * silently dropped, so the output can hold fewer characters than the text.
	 */
	public static byte[] formartStrWithoutException(String str,boolean isEnd){
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte base = 0x7F;
		for(int i=0;i<str.length();i++){
			char one = str.charAt(i);
			String oneStr = String.valueOf(one);
			if(oneStr.getBytes().length>1){
				int index = bzHANZILIB.indexOf(one);
				if(index!=-1){
					bout.write(index + base);
				}
			}else{
				try {
					bout.write(oneStr.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(isEnd)bout.write(0x80);
		byte[] datas = bout.toByteArray();
		if(datas.length % 8!=0){
			for(int i=0;i<8-(datas.length % 8);i++){
				bout.write(0x00);
			}
		}
		return bout.toByteArray();
	}
	
}
