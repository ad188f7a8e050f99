package com.dralero.dev.serial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * USB串口设备信息: 端口号 (getSerialPort 的参数) 及 USB 厂商号、产品号
 */
public class USBSerialPortInfo implements Parcelable{

	private int port;
	private int vendorId;
	private int productId;

	public USBSerialPortInfo(int port,int vendorId,int productId){
		this.port=port;
		this.vendorId=vendorId;
		this.productId=productId;
	}

	private USBSerialPortInfo(Parcel src){
		port=src.readInt();
		vendorId=src.readInt();
		productId=src.readInt();
	}

	public int getPort(){
		return port;
	}

	public int getVendorId(){
		return vendorId;
	}

	public int getProductId(){
		return productId;
	}

	public static final Creator<USBSerialPortInfo> CREATOR=new Creator<USBSerialPortInfo>(){
		@Override
		public USBSerialPortInfo createFromParcel(Parcel in){
			return new USBSerialPortInfo(in);
		}

		@Override
		public USBSerialPortInfo[] newArray(int size){
			return new USBSerialPortInfo[size];
		}
	};

	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest,int flags){
		dest.writeInt(port);
		dest.writeInt(vendorId);
		dest.writeInt(productId);
	}
}
