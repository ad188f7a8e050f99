package com.dralero.dev.sm;

import com.dralero.dev.base.BinderRet;

interface ISmService {
    BinderRet genSM2Key(int index);
    int genSM4Key(int index);
    int storeKey(int keyType, int index, in byte[] key);
    BinderRet encryptWithSM2(int keyIndex, in byte[] data);
    BinderRet decryptWithSM2(int keyIndex, in byte[] data);
    BinderRet encryptWithSM4(int keyIndex, in byte[] data);
    BinderRet decryptWithSM4(int keyIndex, in byte[] data);
    BinderRet digestWithSM3(in byte[] data);
    BinderRet signWithSM2(int index, String id, in byte[] data);
    BinderRet signWithSM2ByDefinedKey(in byte[] publicKey, in byte[] privateKey, String id, in byte[] data);
    int verifySignatureWithSM2(int index, String id, in byte[] data, in byte[] signature);
    int verifySignatureWithSM2ByDefinedPublicKey(in byte[] publicKey, String id, in byte[] data, in byte[] signature);
    BinderRet getSM2PubKey(int index);
    BinderRet getSMSignature(int index);
}
