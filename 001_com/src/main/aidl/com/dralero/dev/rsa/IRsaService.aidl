package com.dralero.dev.rsa;

import com.dralero.dev.base.BinderRet;

interface IRsaService {
    BinderRet genRSAKey(int index, String algo, int keyLength);
    BinderRet getRSAPubkey(int index);
    BinderRet getRSASignature(int index);
    int storeKey(int keyType, int index, in byte[] key);
    BinderRet encryptWithRSA(int index, in byte[] data);
    BinderRet decryptWithRSA(int index, in byte[] data);
    BinderRet signWithRSA(int index, in byte[] data);
    int verifySignatureWithRSA(int index, in byte[] data, in byte[] signature);
}
