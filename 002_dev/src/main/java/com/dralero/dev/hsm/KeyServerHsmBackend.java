/*
 * Implements the backend by calling a key-store service, looked up in the Android service
 * registry, over Binder. Each operation builds an ObjectProp holding a label and an object type,
 * plus a CertItem holding the bytes when saving, and then calls the remote interface. A result of
 * 0 counts as success, and a RemoteException is printed and turned into false or null. Certificate
 * labels carry a type prefix, so save, load, delete and list must all go through certTypePrefix to
 * agree.
 */
package com.dralero.dev.hsm;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.keyserver.CertItem;
import com.dralero.dev.keyserver.IKeyStoreBinderNew;
import com.dralero.dev.keyserver.ObjectProp;
import com.dralero.dev.keyserver.SubjectNames;

import java.security.SecureRandom;

class KeyServerHsmBackend implements HsmBackend {

    private IKeyStoreBinderNew keyStore;

    /**
     * Throws when the service is not registered; HsmAdvanceManager catches this and falls back to
     * the native backend.
     */
    KeyServerHsmBackend() throws DeviceNotSupportException {
        IBinder binder = ServiceManager.getService("com_dralero_dev_keyserver");
        if (binder == null) {
            throw new DeviceNotSupportException();
        }
        this.keyStore = IKeyStoreBinderNew.Stub.asInterface(binder);
    }

    /**
     * There is no session to end here, and open likewise returns 0 without any remote call.
     */
    @Override
    public int close() {
        return 0;
    }

    /**
     * Maps a certificate type to its label prefix. For example, CERT_TYPE_APPROOT with the label
     * "ca" is stored as "root_ca", while CERT_TYPE_DEFAULT adds nothing. Any other type prints a
     * message and yields null.
     */
    String certTypePrefix(int certType) {
        String prefix = null;
        switch (certType) {
            case HsmAdvanceManager.CERT_TYPE_COMMUNICATION:
                prefix = "communicate_";
                break;
            case HsmAdvanceManager.CERT_TYPE_APPROOT:
                prefix = "root_";
                break;
            case HsmAdvanceManager.CERT_TYPE_PUBLICKEY:
                prefix = "pubk_";
                break;
            case HsmAdvanceManager.CERT_TYPE_OWNER:
                prefix = "own_";
                break;
            case HsmAdvanceManager.CERT_TYPE_DEFAULT:
                prefix = "";
                break;
            default:
                System.err.println("not support type %d "+certType);
        }
        return prefix;
    }

    @Override
    public boolean injectPrivateKey(String label, byte[] privateKey, int format) {
        // The key is stored as a private-key object under the bare label with no prefix, which is
        // the same label that queryPrivateKeyLabels and deletePrivateKey use.
        ObjectProp objectProp = new ObjectProp();
        objectProp.setType(ObjectProp.TYPE_PRIVATE_KEY);
        objectProp.setLabel(label);

        CertItem certItem = new CertItem();
        certItem.setContens(privateKey);
        certItem.setType(0);
        try {
            return keyStore.saveObject(objectProp, certItem) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean deleteCertificate(int type, String label) {
        String prefix = certTypePrefix(type);
        String regLabel = prefix + label;
        ObjectProp prop = new ObjectProp();
        prop.setLabel(regLabel);
        prop.setType(ObjectProp.TYPE_CERT);
        try {
            return keyStore.deleteObject(prop) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean deleteKeyPair(String label) {
        // One ObjectProp serves both deletions. Only its type changes at the second step, so both
        // calls target the same label.
        ObjectProp objProp = new ObjectProp();
        objProp.setLabel(label);
        objProp.setType(ObjectProp.TYPE_PUBLICK_KEY);
        int ret = -1;
        try {
            ret = keyStore.deleteObject(objProp);
            // Type 1 is removed first, and type 0 is removed only if that succeeded (0).
            if (ret != 0) {
                return false;
            }
            objProp.setType(ObjectProp.TYPE_PRIVATE_KEY);
            ret = keyStore.deleteObject(objProp);
            return ret == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean deleteAll() {
        try {
            int ret = keyStore.deleteAll();
            return ret == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] doRSADecrypt(String label, byte[] enc) {
        try {
            return keyStore.decrptDataByLable(label, 0, enc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] doRSAEncrypt(String label, byte[] data) {
        try {
            return keyStore.encrptDataByLabel(label, 0, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] generateCSR(String label, String commonName) {
        SubjectNames sn = new SubjectNames();
        // The subject holds only a CN attribute with commonName as given; the native backend
        // builds a "CN:" string instead.
        sn.add("CN", commonName);
        try {
            return keyStore.genCsr(label, sn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean generateKeyPair(String label) {
        // The key length is fixed at 2048 bits, which matches the native backend.
        int keybitlen = 2048;
        try {
            return keyStore.genKeyPair(label, keybitlen)==0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] getCertificate(int type, String label, int format) {
        ObjectProp objectProp = new ObjectProp();
        // The prefix is the same one injectRootCertificate uses, so a certificate is found only
        // under the type it was stored with.
        objectProp.setLabel(certTypePrefix(type) + label);
        objectProp.setType(ObjectProp.TYPE_CERT);
        try {
            // format is passed through unchanged. A null item means nothing came back for that
            // label.
            CertItem certItem = keyStore.loadObject(objectProp, format);
            if (certItem == null) {
                return null;
            }
            return certItem.getContens();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Random bytes are generated locally with SecureRandom, not by the key server. A len of 0
     * gives an empty array, and a negative len throws NegativeArraySizeException.
     */
    @Override
    public byte[] getRandom(int len) {
        byte[] data = new byte[len];
        new SecureRandom().nextBytes(data);
        return data;
    }

    @Override
    public boolean injectPublicKeyCertificate(byte[] caCert, String caPublicKeyId, String caPrimaryKeyId, int type) {
        // The certificate is stored as a public-key certificate labelled "pubk_" plus
        // caPublicKeyId, and type is kept as the item type.
        return injectRootCertificate(HsmAdvanceManager.CERT_TYPE_PUBLICKEY, caCert, caPublicKeyId, type);
    }

    @Override
    public boolean injectPrivateKey(byte[] key, String privateKey) {
        ObjectProp objectProp = new ObjectProp();
        objectProp.setType(ObjectProp.TYPE_PRIVATE_KEY);
        objectProp.setLabel(privateKey);

        CertItem certItem = new CertItem();
        certItem.setContens(key);
        certItem.setType(0);
        try {
            return keyStore.saveObject(objectProp, certItem) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean injectRootCertificate(int certType, byte[] cert, String name, int issuers) {
        ObjectProp objectProp = new ObjectProp();
        objectProp.setLabel(certTypePrefix(certType) + name);
        objectProp.setType(ObjectProp.TYPE_CERT);

        CertItem certItem = new CertItem();
        certItem.setContens(cert);
        // issuers is kept in the CertItem type field, which private-key saves set to 0.
        certItem.setType(issuers);
        try {
            return keyStore.saveObject(objectProp, certItem) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isTampered() {
        // Always reports "not tampered"; no check is made through the key server.
        return false;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int queryCertCount(int type) {
        // The count comes from listing the labels, so a failed remote call and an empty result
        // both give 0.
        String[] certLabels = queryCertLabels(type);
        if (certLabels != null) {
            return certLabels.length;
        }
        return 0;
    }

    @Override
    public String[] queryCertLabels(int type) {
        try {
            // The type's prefix is sent as the query argument, the same prefix used when saving.
            return keyStore.queryCertLabels(certTypePrefix(type));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int queryPrivateKeyCount() {
        String[] keyLabels = queryPrivateKeyLabels();
        if (keyLabels != null) {
            return keyLabels.length;
        }
        return 0;
    }

    @Override
    public String[] queryPrivateKeyLabels() {
        try {
            return keyStore.queryPrivateKeyLabels();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean deletePrivateKey(String label) {
        // Removes only the private-key object under this label, whereas deleteKeyPair first
        // removes the public-key object.
        ObjectProp objectProp = new ObjectProp();
        objectProp.setLabel(label);
        objectProp.setType(ObjectProp.TYPE_PRIVATE_KEY);
        try {
            int ret = keyStore.deleteObject(objectProp);
            return ret == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] signCSR(byte[] csr, byte[] privateKey, byte[] signerCert) {
        try {
            // The service takes the signer certificate before the private key, which is the
            // reverse of this method's parameter order, so keep this order when editing.
            return keyStore.signCsr(csr, signerCert, privateKey);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
