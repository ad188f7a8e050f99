/*
 * Exercises EmvManager's three command managers against the DeviceEmvService stub: app handles
 * card checks, parameter records, online exchange, logs and printing; kernel steps a transaction
 * through its stages; requests carries answers back to the kernel. Kernel and app steps report
 * through callbacks that append "id:HEX" strings to events, and assertEvent checks the newest one.
 * A transaction needs a card presented on a slot first, and each stage reads data left by earlier
 * stages and answers.
 */
package com.dralero.dev.emv;

import static com.dralero.smartpos.util.EMVConstant.AidCapkOptFlag.AID_CAPK_OPT_ADDORUPDATE_FLAG;
import static com.dralero.smartpos.util.EMVConstant.AidCapkOptFlag.AID_CAPK_OPT_REMOVEALL_FLAG;
import static com.dralero.smartpos.util.EMVConstant.AidCapkOptFlag.AID_CAPK_OPT_REMOVE_FLAG;
import static com.dralero.stubs.DeviceEmvService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.ServiceManager;

import com.dralero.dev.emv.ICCardFinancialAppCmdManager.ICCardAppMsgReport;
import com.dralero.dev.emv.ICCardFinancialKernelCmdManager.ICCardKernelMsgReport;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.TimeOutException;
import com.dralero.smartpos.util.EMVConstant;
import com.dralero.stubs.DeviceEmvService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmvTest {

    /**
     * Upper-case hex, so expected strings compare directly with formatHex output.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final byte IC = EMVConstant.SlotType.SLOT_TYPE_IC, RF = EMVConstant.SlotType.SLOT_TYPE_RF;
    private static final byte ADD = AID_CAPK_OPT_ADDORUPDATE_FLAG, REMOVE = AID_CAPK_OPT_REMOVE_FLAG,
            REMOVE_ALL = AID_CAPK_OPT_REMOVEALL_FLAG;
    /** PAN, AID, expiry date */
    private static final String CARD = "5A0862220212345678904F07A00000033301015F2403281231";
    /**
     * An AID record keyed by its 9F06 element; reads and removals name the record by that element
     * alone.
     */
    private static final String AID = "9F0607A0000003330101DF010100";

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceEmvService emv;
    private EmvManager manager;
    private ICCardFinancialAppCmdManager app;
    private ICCardFinancialKernelCmdManager kernel;
    private ICCardLoadToKernelRequstCmdManager requests;
    private final List<String> events = new ArrayList<>();
    /**
     * Both reports turn a callback into text, so an id with data 01 is recorded as the id followed
     * by ":01".
     */
    private final ICCardKernelMsgReport kernelReport = (id, data) -> events.add(id + ":" + HEX.formatHex(data));
    private final ICCardAppMsgReport appReport = (id, data) -> events.add(id + ":" + HEX.formatHex(data));

    @Before
    public void bind() throws Exception {
        // Each test registers a fresh stub and resets the cached manager, so no card, record or
        // answer survives from another test.
        emv = DeviceEmvService.register();
        Managers.reset(EmvManager.class);
        manager = EmvManager.getManager(context);
        app = manager.getICCardFinancialAppCmdManager();
        kernel = manager.getICCardFinancialKernelCmdManager();
        requests = manager.getICCardLoadToKernelRequstCmdManager();
    }

    private static byte[] hex(String s) {
        return HEX.parseHex(s);
    }

    private static String hex(byte[] b) {
        return HEX.formatHex(b);
    }

    /** The last event starts with head ("id:data") and holds each part. */
    private void assertEvent(String head, String... parts) {
        // Only the newest event is checked, so a test asserts right after the step it means;
        // startsWith pins the id and leading data, contains finds the parts anywhere.
        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith(head));
        for (String part : parts) {
            assertTrue(last + " lacks " + part, last.contains(part));
        }
    }

    /**
     * One contactless purchase in three kernel steps; amount is twelve hex digits, so
     * "000000001000" is sent as 9F0206000000001000 ahead of the fixed 9A and 9C elements.
     */
    private void contactless(String amount) throws Exception {
        kernel.rfPretreatmentProcess(hex("9F0206" + amount + "9A032601019C0100"), kernelReport);
        kernel.rfStartProcInf(new byte[0], kernelReport);
        kernel.rfKernelProcInf(new byte[0], kernelReport);
    }

    @Test
    public void managerBindsTheThreeCommandServices() throws Exception {
        // getManager returns the cached instance while it stays bound.
        assertSame(manager, EmvManager.getManager(context));
        app.paramsSettings(EMVConstant.ParamType.SETKERNEL_TYPE, (byte) 1);
        assertEquals(Byte.valueOf((byte) 1), emv.params.get(EMVConstant.ParamType.SETKERNEL_TYPE));
        requests.panInfoConfirm((byte) 0);
        assertArrayEquals(new byte[]{0}, emv.answers.get("panInfoConfirm"));
        // With no transaction, asking for every kernel element (an empty tag list) returns an
        // empty array rather than failing.
        assertArrayEquals(new byte[0], kernel.readKernelData(hex("5500")));

        Managers.reset(EmvManager.class);
        // After the reset, binding with the service unavailable throws; finally restores
        // availability even if the assertion fails.
        ShadowServiceManager.setServiceAvailability(DeviceEmvService.NAME, false);
        try {
            EmvManager.getManager(context);
            fail();
        } catch (DeviceNotFoundException expected) {
        } finally {
            ShadowServiceManager.setServiceAvailability(DeviceEmvService.NAME, true);
        }
    }

    @Test
    public void contactFlowCarriesTheAmountAndPinEntered() throws Exception {
        try {
            // Starting a contact transaction before a card is presented throws
            // DeviceUnkownException.
            kernel.standardDebitAndCreditStartProcInf(hex("9C0100"), kernelReport);
            fail();
        } catch (DeviceUnkownException noCard) {
        }
        emv.present(IC, CARD);
        kernel.standardDebitAndCreditStartProcInf(hex("9C0100"), kernelReport);
        // The start step asks for the amount and passes on the card's PAN together with the data
        // handed to it.
        assertEvent(EV_REQUEST_AMOUNT + ":", "5A086222021234567890", "9C0100");
        // The amount answered here reappears as 9F02 in the PIN request, the online request and
        // the result, so the answer is kept for the rest of the transaction.
        requests.amountByUser(hex("000000001234"));
        kernel.offlineAuthStartProcInf(new byte[0], kernelReport);
        assertEvent(EV_REQUEST_PIN + ":", "9F0206000000001234");
        // The PIN answer travels as element 99 with length 08, next to the 9F37 data given to the
        // kernel step.
        requests.pinByUser(hex("0612345FFFFFFFFF"));
        kernel.standardDebitAndCreditKernelProcInf(hex("9F3704CAFEBABE"), kernelReport);
        assertEvent(EV_REQUEST_ONLINE + ":", "9F0206000000001234", "99080612345FFFFFFFFF", "9F3704CAFEBABE");
        // The host's 8A answer goes in first, and the completion step then reports result 01 with
        // it; four events in all, one per reporting step.
        kernel.inputOnlineRespDataInf(hex("8A023030"), kernelReport);
        kernel.standardDebitAndCreditCompleteProcInf(new byte[0], kernelReport);
        assertEvent(EV_RESULT + ":01", "9F0206000000001234", "8A023030");
        assertEquals(4, events.size());
        try {
            // A bare tag with no length is malformed and is refused with DeviceArgsException.
            kernel.standardDebitAndCreditCompleteProcInf(hex("9F02"), kernelReport);
            fail();
        } catch (DeviceArgsException malformed) {
        }
    }

    @Test
    public void contactlessApprovesOfflineFromTheBalanceElseGoesOnline() throws Exception {
        // The card's 9F79 balance is 5000; a purchase of 1000 fits, so it is approved offline with
        // result 01 and the balance drops to 4000.
        emv.present(RF, CARD + "9F7906000000005000");
        contactless("000000001000");
        assertTrue(events.get(0).startsWith(EV_REQUEST_CARD + ":9F0206000000001000"));
        assertTrue(events.get(1).startsWith(EV_CARD_READ + ":"));
        assertEvent(EV_RESULT + ":01", "9F0206000000001000");
        assertEquals("9F7906000000004000", hex(kernel.readCardOfflineBalance(RF, null)));

        // 6000 exceeds the 4000 left, so the kernel asks to go online; completing with a host
        // answer reports result 02 and leaves the balance at 4000.
        contactless("000000006000");
        assertEvent(EV_REQUEST_ONLINE + ":", "9F0206000000006000");
        kernel.rfCompleteProcInf(hex("8A023531"), kernelReport);
        assertEvent(EV_RESULT + ":02", "8A023531");
        assertEquals("9F7906000000004000", hex(kernel.readCardOfflineBalance(RF, null)));
    }

    @Test
    public void issuerUpdateRunsTheIssuerScriptOfTheTransactionOnTheCard() throws Exception {
        // A balance of 500 cannot cover 1000, so this purchase is completed with a host answer
        // that carries the issuer script.
        emv.present(RF, CARD + "9F7906000000000500");
        contactless("000000001000");
        // script 11223344: PUT DATA 9F79 (balance 2000.00) with secure messaging, 4-byte MAC last
        kernel.rfCompleteProcInf(hex("8A023030" + "72189F180411223344" + "860F04DA9F790A000000200000A1B2C3D4"),
                kernelReport);
        // The update reports the script's result under DF31 with its id 11223344, and the balance
        // becomes 200000, that is 2000.00.
        kernel.rfIssupdataProcInf(kernelReport);
        assertEvent(EV_ISSUER_UPDATE + ":", "DF31052011223344");
        assertEquals("9F7906000000200000", hex(kernel.readCardOfflineBalance(RF, null)));
        // A second, malformed script is refused when the update runs.
        kernel.inputOnlineRespDataInf(hex("7208" + "860600DA9F790300"), kernelReport);
        try {
            kernel.rfIssupdataProcInf(kernelReport);
            fail();
        } catch (DeviceArgsException lcTooLong) {
        }
    }

    @Test
    public void kernelAndCardDataOfATransaction() throws Exception {
        // Terminal data set through app becomes part of the transaction's kernel data.
        app.setPartKernelData(hex("9F1A020156"));
        emv.present(RF, CARD + "9F7906000000005000DF7906000000000700");
        contactless("000000001000");
        // readKernelData takes 55, a length, then tags: 55039C9F1A asks for 3 bytes of tags, 9C
        // and 9F1A, and gets their elements back in that order, while 5500 asks for everything.
        assertEquals("9C01009F1A020156", hex(kernel.readKernelData(hex("55039C9F1A"))));
        assertTrue(hex(kernel.readKernelData(hex("5500"))).contains("5A086222021234567890"));
        String record = "9A032601019C01009F0206000000001000";
        // READ_ONE_TIME returns the logged record itself; READ_ONE_BY_ONE returns the count, 1,
        // and reports each record as an EV_LOG event instead.
        assertEquals(record, hex(kernel.readCardLog((byte) EMVConstant.ReadLogType.READ_ONE_TIME, kernelReport)));
        events.clear();
        assertArrayEquals(new byte[]{1}, kernel.readCardLog((byte) EMVConstant.ReadLogType.READ_ONE_BY_ONE, kernelReport));
        assertEquals(List.of(EV_LOG + ":" + record), events);
        assertEquals(record, hex(kernel.readCardLoadLog((byte) 5, (byte) 0, kernelReport)));
        // Both balances come back: 9F79 already lowered from 5000 to 4000 by the purchase, DF79
        // unchanged at 700.
        assertEquals("9F7906000000004000DF7906000000000700", hex(kernel.readCardOfflineDoubleBalance(RF, null)));

        // Resetting the RF kernel drops the transaction and the card: kernel data is empty and
        // reading the log throws.
        kernel.resetKernel(RF);
        assertArrayEquals(new byte[0], kernel.readKernelData(hex("5500")));
        try {
            kernel.readCardLog((byte) 1, kernelReport);
            fail();
        } catch (DeviceUnkownException noCard) {
        }
        try {
            // The length 03 promises three tag bytes but only one follows, so the request is
            // refused.
            kernel.readKernelData(hex("55039C"));
            fail();
        } catch (DeviceArgsException badLength) {
        }
    }

    @Test
    public void answersReachTheKernel() throws Exception {
        // Each of the twelve request methods stores its answer under its own name in emv.answers,
        // so the count shows none overwrote another.
        emv.present(IC, CARD);
        kernel.standardDebitAndCreditStartProcInf(new byte[0], kernelReport);
        requests.amountByUser(hex("000000000100"));
        requests.pinByUser(hex("041234FF"));
        requests.accTypeSelectByUser(hex("20"));
        requests.resultOfAIDSelect(hex("A000000333010102"));
        requests.resultOfUserAuthentication(hex("01"));
        requests.resultOfIssuerVoiceReference((byte) 1);
        requests.resultOfMessageExcute((byte) 0);
        requests.resultOfElectricCashTip((byte) 2);
        requests.appConfigData(hex("DF0101"));
        requests.panInfoConfirm((byte) 0);
        requests.resultOfSignatureRequest((byte) 2);
        requests.resultOfCvmFlagVerify((byte) 3);
        assertEquals(12, emv.answers.size());
        // The key is spelt resultOfSigantureRequest, as the stub records it.
        assertArrayEquals(new byte[]{2}, emv.answers.get("resultOfSigantureRequest"));
        assertArrayEquals(new byte[]{3}, emv.answers.get("resultOfCvmFlagVerify"));
        // The answers from amountByUser, pinByUser, accTypeSelectByUser and resultOfAIDSelect come
        // back as elements 9F02, 99, 5F57 and 4F.
        assertEquals("9F02060000000001009904041234FF5F5701204F08A000000333010102",
                hex(kernel.readKernelData(hex("55069F02995F574F"))));
        try {
            // The overload called with no value is refused.
            requests.resultOfIssuerVoiceReference();
            fail();
        } catch (DeviceArgsException empty) {
        }
    }

    @Test
    public void checkCardFindsThePresentedCardAndCanBeCanceledOrAborted() throws Exception {
        emv.present(IC, CARD);
        // A card already on the IC slot is found at once; the event data is 00 here and 01 for the
        // contactless checks below.
        app.checkCard(IC, (byte) 1, appReport);
        assertEquals(List.of(EV_CARD_FOUND + ":00"), events);
        app.checkCard(RF, (byte) 1, appReport);
        // After cancelCheck only canceled is reported, and the card presented afterwards raises no
        // CARD_FOUND.
        app.cancelCheck(RF, appReport);
        emv.present(RF, CARD);
        assertEquals(List.of(EV_CARD_FOUND + ":00", EV_CANCELED + ":01"), events);
        app.checkCardForAuth(RF, (byte) 2, appReport);
        assertEvent(EV_CARD_FOUND + ":01");

        kernel.standardDebitAndCreditStartProcInf(new byte[0], kernelReport);
        // Aborting ends the running transaction, so the next kernel step finds none and throws.
        app.abortKernel(IC, appReport);
        assertEvent(EV_ABORTED + ":00");
        try {
            kernel.standardDebitAndCreditKernelProcInf(new byte[0], kernelReport);
            fail();
        } catch (DeviceUnkownException noTransaction) {
        }
        try {
            // Slot 5 is neither IC nor RF.
            app.checkCard((byte) 5, (byte) 1, appReport);
            fail();
        } catch (DeviceArgsException badSlot) {
        }
    }

    @Test
    public void aidCapkDrlAndParameterRecords() throws Exception {
        String aid2 = "9F0608A000000333010102DF010101";
        // Adding returns 0; a second AID with another key is kept beside the first.
        assertEquals(0, app.updateAIDParams(ADD, hex(AID)));
        app.updateAIDParams(ADD, hex(aid2));
        assertEquals(AID, hex(app.aidParamRead(hex("9F0607A0000003330101"))));
        // An empty key reads every AID record, concatenated in the order added.
        assertEquals(AID + aid2, hex(app.aidParamRead(new byte[0])));
        app.updateAIDParams(REMOVE, hex("9F0607A0000003330101"));
        try {
            app.aidParamRead(hex("9F0607A0000003330101"));
            fail();
        } catch (DeviceUnkownException removed) {
        }
        // REMOVE_ALL needs no key data and empties the stub's AID store.
        app.updateAIDParams(REMOVE_ALL, new byte[0]);
        assertTrue(emv.aids.isEmpty());

        String capk = "9F0605A0000003339F220101DF0203010001";
        app.updateCAPKParams(ADD, hex(capk));
        // updatePublicKey stores into the same table as updateCAPKParams; reads name a CAPK by
        // 9F06 and 9F22, and the two indexes here make two entries.
        app.updatePublicKey(hex("9F0605A0000003339F220102DF020103"));
        assertEquals(capk, hex(app.caPublicKeyParamRead(hex("9F0605A0000003339F220101"))));
        assertEquals(2, emv.capks.size());

        String drl = "9F5A03112233DF2006000000010000";
        // DRL records are keyed by 9F5A and follow the same add, read and remove pattern.
        app.updateDRLParams((byte) EMVConstant.DrlOptFlag.DRL_OPT_ADDORUPDATE_FLAG, hex(drl));
        assertEquals(drl, hex(app.drlParamRead(hex("9F5A03112233"))));
        app.updateDRLParams((byte) EMVConstant.DrlOptFlag.DRL_OPT_REMOVE_FLAG, hex("9F5A03112233"));
        assertTrue(emv.drls.isEmpty());
        // Each bad entry splits into a flag byte and a record: an unknown flag 04, and a record
        // with no 9F06 key; both are refused.
        for (String bad : new String[]{"04" + AID, "01DF010100"}) {
            try {
                app.updateAIDParams(hex(bad)[0], Arrays.copyOfRange(hex(bad), 1, hex(bad).length));
                fail(bad);
            } catch (DeviceArgsException expected) {
            }
        }

        // paramsSettings answers with two bytes ending in the value set, and paramsGetting returns
        // that value; a type never set is refused.
        assertArrayEquals(new byte[]{8, 2}, app.paramsSettings(EMVConstant.ParamType.SETKERNEL_TYPE, (byte) 2));
        assertEquals(2, app.paramsGetting(EMVConstant.ParamType.SETKERNEL_TYPE));
        try {
            app.paramsGetting(EMVConstant.ParamType.EXRF_TYPE);
            fail();
        } catch (DeviceArgsException notSet) {
        }
    }

    @Test
    public void ymodemDownloadStoresTheRecordsSent() throws Exception {
        String capk = "9F0605A0000003339F220101DF0203010001";
        // Each record is framed as 70, a one-byte length, then the record: 0E is the AID's 14
        // bytes and 12 the CAPK's 18.
        emv.ymodem = hex("700E" + AID + "7012" + capk);
        app.ymodemPramasDownload(appReport);
        assertEvent(EV_DOWNLOADED + ":010100");
        assertEquals(AID, hex(app.aidParamRead(hex("9F0607A0000003330101"))));
        assertEquals(capk, hex(app.caPublicKeyParamRead(hex("9F0605A0000003339F220101"))));
        // A record lacking its key element fails the whole download.
        emv.ymodem = hex("7004DF010100");
        try {
            app.ymodemPramasDownload(appReport);
            fail();
        } catch (DeviceArgsException recordWithoutKey) {
        }
    }

    @Test
    public void onlineLogBatchAndSettlement() throws Exception {
        emv.present(IC, CARD);
        // The package begins with the message type given to onlinePackage, then the PAN, and ends
        // with the amount given at start.
        kernel.standardDebitAndCreditStartProcInf(hex("9F0206000000001234"), kernelReport);
        byte[] pack = app.onlinePackage(hex("0200"));
        assertTrue(hex(pack).startsWith("02005A086222021234567890"));
        assertTrue(hex(pack).endsWith("9F0206000000001234"));
        try {
            // With no host reply in the stub, online times out; the later successful send is the
            // second entry in emv.sent.
            app.online((byte) 60, (byte) 2, pack, appReport);
            fail();
        } catch (TimeOutException noHostAnswer) {
        }
        // Once the stub holds a host reply, online reports it unchanged as the ONLINE_RESULT data.
        emv.host = hex("02108A023030");
        app.online((byte) 60, (byte) 2, pack, appReport);
        assertEvent(EV_ONLINE_RESULT + ":02108A023030");
        assertArrayEquals(pack, emv.sent.get(1));
        try {
            app.online((byte) 60, (byte) 5, pack, appReport);
            fail();
        } catch (DeviceArgsException badConnection) {
        }

        app.saveTxnLog(hex("9F0206000000001234"));
        app.saveTxnLog(hex("9F0206000000000766"));
        // Logged transactions are concatenated for the batch, and clearBatchSent empties it.
        assertEquals("9F02060000000012349F0206000000000766", hex(app.collectBatchSent()));
        app.clearBatchSent();
        assertArrayEquals(new byte[0], app.collectBatchSent());
        // Settlement still counts both transactions, 0002, and totals 1234 + 766 = 2000, so
        // clearing the batch leaves the totals alone.
        assertEquals("0002000000002000", hex(app.collectSettlementData()));
    }

    @Test
    public void receiptOfTheLastTransactionIsBuiltAndPrinted() throws Exception {
        try {
            // With no finished transaction there is nothing to build a receipt from.
            app.buildPrinterData(new byte[]{1});
            fail();
        } catch (DeviceUnkownException noTransaction) {
        }
        emv.present(RF, CARD + "9F7906000000005000");
        contactless("000000001234");
        // Result byte 1 prints SUCCESS and the amount 000000001234 prints as 12.34; result 4 is
        // refused below.
        byte[] receipt = app.buildPrinterData(new byte[]{1});
        assertEquals("PAN 6222021234567890\nAMOUNT 12.34\nSUCCESS\n", new String(receipt, StandardCharsets.US_ASCII));
        app.print(receipt, appReport);
        assertArrayEquals(receipt, emv.printed.get(0));
        assertEvent(EV_PRINTED + ":");
        try {
            app.buildPrinterData(new byte[]{4});
            fail();
        } catch (DeviceArgsException badResult) {
        }
    }

    @Test
    public void remoteFailureOfTheCommunicationTestIsReported() throws Exception {
        // registerDead places a binder whose calls fail under a new name, and onServiceStart
        // rebinds app to it; the remote failure surfaces as DeviceUnkownException.
        Managers.registerDead("dead_emv_app", IICCardFinancialAppCmd.class);
        app.onServiceStart(ServiceManager.getService("dead_emv_app"));
        try {
            app.comTest();
            fail();
        } catch (DeviceUnkownException expected) {
        }
    }

    @Test
    public void diagnostics() throws Exception {
        app.comTest();
        // Checksum of the empty store, kept to compare after records are added and removed.
        byte[] empty = app.getChecksum();
        app.updateAIDParams(ADD, hex(AID));
        app.saveTxnLog(hex("9F0206000000000100"));
        // Storage info after one AID record and one logged transaction.
        assertArrayEquals(new byte[]{1, 0, 0, 1}, app.readStorageInfo());
        assertFalse(Arrays.equals(empty, app.getChecksum()));
        app.updateAIDParams(REMOVE_ALL, new byte[0]);
        // Removing the AID restores the empty checksum although a transaction log remains, so the
        // checksum follows the parameter records only.
        assertArrayEquals(empty, app.getChecksum());
        // The internal test echoes its id and data as the event, 07 then A5.
        app.setInternalTest((byte) 7, hex("A5"), appReport);
        assertEvent(EV_TEST + ":07A5");
        try {
            app.paramsGetting((byte) 0x33);
            fail();
        } catch (DeviceArgsException expected) {
        }
        // After the refused paramsGetting, the exact error code holds ERROR_ARGS as a four-byte
        // big-endian int, ByteBuffer's default order.
        assertEquals(DeviceErrorHandler.ERROR_ARGS, ByteBuffer.wrap(app.getExactErrorCode()).getInt());
    }
}
