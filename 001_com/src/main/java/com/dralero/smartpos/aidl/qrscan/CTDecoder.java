/*
 * Adapts BarCodeManager to the ScanDecoder interface. The constructor obtains the manager, and
 * decode passes a frame to it and copies the outcome into one reused DecodeResult, so each call
 * overwrites the object returned by the previous call.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.content.Context;

import com.dralero.dev.barcode.BarCodeManager;
import com.dralero.dev.barcode.DecodeRet;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;

public class CTDecoder implements ScanDecoder {

    private BarCodeManager mCodeManager;
    private DecodeResult decodeResult;

    public CTDecoder(Context context) {
        try {
            mCodeManager =  BarCodeManager.getManager(context);
        } catch (DeviceBaseException e) {
            e.printStackTrace();
        }
        decodeResult = new DecodeResult();
    }

    @Override
    public DecodeResult decode(int width,int height,byte[] data) {
        // Without a manager (getManager failed) nothing is decoded, as when the remote call fails.
        BinderRet binderRet = mCodeManager == null ? null : mCodeManager.decodeBarcode(width, height, data);
        if (binderRet == null)
            return null;
        decodeResult.setRet(binderRet.getRet());
        DecodeRet decodeRet = null;
        // A positive ret means success and the payload is a DecodeRet; otherwise data is cleared
        // and format set to -1 so no earlier result carries over.
        if (binderRet.getRet()>0){

            decodeRet = (DecodeRet) binderRet.getObj();
            decodeResult.setDecodeData(decodeRet.getDecodeData());
            decodeResult.setDecodeFormat(decodeRet.getDecodeFormat());
        }else{
            decodeResult.setDecodeData(null);
            decodeResult.setDecodeFormat(-1);
        }
        return decodeResult;
    }
}
