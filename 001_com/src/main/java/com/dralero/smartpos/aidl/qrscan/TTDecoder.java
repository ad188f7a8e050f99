/*
 * Decodes frames through TelraDex only when the property "persist.scanlib.auth" is "1" and the
 * library loads; one DecodeResult is reused and returned on every call.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.content.Context;
import android.util.Log;

import com.telradex.TelraDex;
import com.dralero.dev.util.SystemPropertyUtils;

public class TTDecoder implements ScanDecoder {
    private TelraDex telraDex;
    private DecodeResult decodeResult;

    public TTDecoder(Context context) {
        telraDex = new TelraDex(context);
        decodeResult = new DecodeResult();
    }

    @Override
    public DecodeResult decode(int width, int height,byte[] data) {
        String model = SystemPropertyUtils.get("persist.scanlib.auth");
        if(model.equals("1")) {
            if(telraDex.load()) {
                // A new 1024-byte output buffer goes to ttDecode on each call and is stored whole
                // as the result data, together with ret.
                byte[] outdata = new byte[1024];
                int ret = telraDex.ttDecode(width, height, 8, data, outdata);
                decodeResult.setRet(ret);
                decodeResult.setDecodeData(outdata);
            }
        } else {
            // No decode is attempted here, so the returned object holds whatever the previous call
            // or the constructor left in it.
            Log.d("Scan lib Error", "ErrorCode:" + 4);
        }
        return decodeResult;
    }
}
