// Stands in for the terminal's device service "dralero_device_emv" (the EMV kernel with its parameter store).
package com.dralero.stubs;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.emv.IEmvServer;
import com.dralero.dev.emv.IICCardAppMsgReport;
import com.dralero.dev.emv.IICCardFinancialAppCmd;
import com.dralero.dev.emv.IICCardFinancialKernelCmd;
import com.dralero.dev.emv.IICCardKernelMsgReport;
import com.dralero.dev.emv.IICCardLoadToKernelRequstCmd;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import static com.dralero.dev.error.DeviceErrorHandler.ERROR_ARGS;
import static com.dralero.dev.error.DeviceErrorHandler.ERROR_DEVICE_NOT_SUPPORT;
import static com.dralero.dev.error.DeviceErrorHandler.ERROR_TIMEOUT;
import static com.dralero.dev.error.DeviceErrorHandler.ERROR_UNKOWN;

/**
 * EMV 内核服务替身. 数据均为 BER-TLV. 槽位 0 接触 / 1 非接 (EMVConstant.SlotType), present 放上的卡为其 TLV.
 * <ul>
 * <li>AID (键 9F06)、CAPK (键 9F06 + 9F22)、DRL (键 9F5A) 记录按 EMVConstant 标志 1 新增或更新 / 2 删除 / 3 全部删除,
 * 读取给出键 (空为全部); 参数按类型保存; 校验值为以上全部的 CRC32. Ymodem 参数下载收 PC 发来的文件 (ymodem):
 * 一串 70 模板, 每个一条记录 (有 9F5A 为 DRL, 有 9F22 为 CAPK, 否则 AID), 逐条新增或更新, 以 EV_DOWNLOADED 报告
 * 收到的 AID、CAPK、DRL 条数</li>
 * <li>交易: 接触 start (读卡) → 请求金额, 脱机认证 → 请求 PIN, 内核流程 → 请求联机 (卡片电子现金余额 9F79 足够时
 * 脱机批准并扣款), 联机应答 (8A), 结束 → 结果; 非接 预处理 → 请求出卡, start (读卡), 内核流程, 结束同上.
 * 每步把给的数据及应用的应答 (金额 9F02, PIN 99, 账户类型 5F57, AID 4F) 并入交易数据, 事件附带交易数据;
 * 结果事件为 TransResult 字节加交易数据. 8A 为 "00" 批准; 批准的交易记入卡片日志. 非接发卡行更新在卡上执行
 * 交易数据中发卡行脚本 71、72 的 PUT DATA 命令 (P1P2 为标签; 安全报文时数据末 4 字节为 MAC), 脚本结果 DF31
 * (每个脚本 1 字节结果 0x20 加 4 字节脚本标识 9F18) 并入交易数据, 以 EV_ISSUER_UPDATE 报告</li>
 * <li>交易日志 (saveTxnLog) 同时进批上送; 结算为 2 字节 BCD 笔数加 6 字节 BCD 金额和</li>
 * </ul>
 * 失败返回负数: 参数不对 ERROR_ARGS (脚本中别的命令亦然), 无卡 / 无交易 / 无记录 ERROR_UNKOWN,
 * 主机无应答 / PC 未发文件 ERROR_TIMEOUT.
 */
public class DeviceEmvService extends IEmvServer.Stub {

    public static final String NAME = "dralero_device_emv";

    public static final int EV_CARD_FOUND = 0x01, EV_CANCELED = 0x02, EV_ABORTED = 0x03;
    public static final int EV_REQUEST_AMOUNT = 0x10, EV_REQUEST_PIN = 0x11, EV_REQUEST_ONLINE = 0x12,
            EV_RESULT = 0x13, EV_REQUEST_CARD = 0x14, EV_CARD_READ = 0x15, EV_ISSUER_UPDATE = 0x16;
    public static final int EV_LOG = 0x20, EV_ONLINE_RESULT = 0x21, EV_PRINTED = 0x22, EV_TEST = 0x23,
            EV_DOWNLOADED = 0x24;

    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final String[] LOG_TAGS = {"9A", "9C", "9F02", "5F2A"};
    private static final Map<String, String> ANSWER_TAGS = Map.of("amountByUser", "9F02", "pinByUser", "99",
            "accTypeSelectByUser", "5F57", "resultOfAIDSelect", "4F");

    /** 卡片: TLV 数据与交易日志记录 */
    public static class Card {
        public final Map<String, byte[]> tags;
        public final List<byte[]> log = new ArrayList<>();

        Card(Map<String, byte[]> tags) {
            this.tags = tags;
        }
    }

    public final Card[] cards = new Card[2];
    public final Map<String, byte[]> aids = new TreeMap<>(), capks = new TreeMap<>(), drls = new TreeMap<>();
    public final Map<Byte, Byte> params = new TreeMap<>();
    /** 应用经 load-to-kernel 接口给的应答, 按方法名 */
    public final Map<String, byte[]> answers = new HashMap<>();
    public final List<byte[]> txnLog = new ArrayList<>(), batch = new ArrayList<>(), sent = new ArrayList<>(),
            printed = new ArrayList<>();
    /** 主机对联机请求的应答, null 为无应答 */
    public byte[] host;
    /** PC 经 Ymodem 发来的参数文件, null 为未发; 下载后清空 */
    public byte[] ymodem;

    private final Map<String, byte[]> config = new LinkedHashMap<>();
    private Map<String, byte[]> txn, last;
    private Card card;
    private IICCardAppMsgReport pending;
    private int pendingSlot;
    private int lastError;

    private final AppCmd app = new AppCmd();
    private final KernelCmd kernel = new KernelCmd();
    private final Requests requests = new Requests();

    public static DeviceEmvService register() {
        DeviceEmvService service = new DeviceEmvService();
        ShadowServiceManager.addBinderService(NAME, IEmvServer.class, service);
        return service;
    }

    /** 在槽位放上一张卡 (TLV 的十六进制); 等待该槽位的检卡收到 EV_CARD_FOUND */
    public void present(int slot, String tlv) throws RemoteException {
        cards[slot] = new Card(parse(HEX.parseHex(tlv)));
        found();
    }

    @Override
    public IBinder getICCardFinancialAppCmd() {
        return app;
    }

    @Override
    public IBinder getICCardFinancialKernelCmd() {
        return kernel;
    }

    @Override
    public IBinder getICCardLoadToKernelRequstCmd() {
        return requests;
    }

    private int fail(int code) {
        lastError = code;
        return code;
    }

    private BinderRet ok(byte[] data) {
        return data == null ? new BinderRet(fail(ERROR_UNKOWN)) : new BinderRet(0, data, null);
    }

    private void found() throws RemoteException {
        if (pending != null && cards[pendingSlot] != null) {
            IICCardAppMsgReport cb = pending;
            pending = null;
            cb.handleMessage(EV_CARD_FOUND, new byte[]{(byte) pendingSlot});
        }
    }

    // ---- kernel ----

    private int begin(int slot, byte[] buffer, IICCardKernelMsgReport cb, int event) throws RemoteException {
        if (slot >= 0 && cards[slot] == null) {
            return fail(ERROR_UNKOWN);
        }
        txn = new LinkedHashMap<>(config);
        card = null;
        return slot < 0 ? step(buffer, cb, event) : read(slot, buffer, cb, event);
    }

    private int read(int slot, byte[] buffer, IICCardKernelMsgReport cb, int event) throws RemoteException {
        if (txn == null || cards[slot] == null) {
            return fail(ERROR_UNKOWN);
        }
        card = cards[slot];
        txn.putAll(card.tags);
        return step(buffer, cb, event);
    }

    /** 并入给的数据, 报告事件; 请求联机时电子现金足够则脱机完成 */
    private int step(byte[] buffer, IICCardKernelMsgReport cb, int event) throws RemoteException {
        Map<String, byte[]> given = parse(buffer);
        if (given == null) {
            return fail(ERROR_ARGS);
        }
        if (txn == null) {
            return fail(ERROR_UNKOWN);
        }
        txn.putAll(given);
        byte[] data = build(txn);
        if (event == EV_REQUEST_ONLINE && offline() || event == EV_RESULT) {
            event = EV_RESULT;
            data = concat(new byte[]{finish()}, data);
        }
        if (event != 0 && cb != null) {
            cb.handleMessage(event, data);
        }
        return 0;
    }

    private boolean offline() {
        long amount = bcd(txn.get("9F02"));
        return card != null && amount >= 0 && bcd(card.tags.get("9F79")) >= amount;
    }

    private byte finish() {
        byte[] arc = txn.get("8A");
        boolean approved = arc != null ? Arrays.equals(arc, "00".getBytes(StandardCharsets.US_ASCII)) : offline();
        if (approved && arc == null) {
            long balance = bcd(card.tags.get("9F79")) - bcd(txn.get("9F02"));
            card.tags.put("9F79", HEX.parseHex(String.format("%012d", balance)));
        }
        if (approved && card != null) {
            card.log.add(build(pick(txn, LOG_TAGS)));
        }
        last = txn;
        return (byte) (approved ? 0x01 : 0x02);
    }

    private BinderRet balance(byte slot, String... tags) {
        if (slot != 0 && slot != 1) {
            return new BinderRet(fail(ERROR_ARGS));
        }
        return ok(cards[slot] == null ? null : build(pick(cards[slot].tags, tags)));
    }

    private class KernelCmd extends IICCardFinancialKernelCmd.Stub {
        @Override
        public int standardDebitAndCreditStartProcInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return begin(0, b, cb, EV_REQUEST_AMOUNT);
        }

        @Override
        public int offlineAuthStartProcInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return step(b, cb, EV_REQUEST_PIN);
        }

        @Override
        public int standardDebitAndCreditKernelProcInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return step(b, cb, EV_REQUEST_ONLINE);
        }

        @Override
        public int inputOnlineRespDataInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return step(b, cb, 0);
        }

        @Override
        public int standardDebitAndCreditCompleteProcInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return step(b, cb, EV_RESULT);
        }

        @Override
        public int rfPretreatmentProcess(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return begin(-1, b, cb, EV_REQUEST_CARD);
        }

        @Override
        public int rfStartProcInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return read(1, b, cb, EV_CARD_READ);
        }

        @Override
        public int rfKernelProcInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return step(b, cb, EV_REQUEST_ONLINE);
        }

        @Override
        public int rfCompleteProcInf(byte[] b, IICCardKernelMsgReport cb) throws RemoteException {
            return step(b, cb, EV_RESULT);
        }

        /** 55 + 标签表长度 + 标签表, 长度 0 为全部内核数据 */
        @Override
        public BinderRet readKernelData(byte[] b) {
            if (b == null || b.length < 2 || b.length != 2 + (b[1] & 0xFF)) {
                return new BinderRet(fail(ERROR_ARGS));
            }
            Map<String, byte[]> data = txn == null ? new LinkedHashMap<>() : txn;
            List<String> tags = new ArrayList<>();
            for (int i = 2; i < b.length; ) {
                int end = tagEnd(b, i);
                tags.add(HEX.formatHex(b, i, end));
                i = end;
            }
            return ok(build(tags.isEmpty() ? data : pick(data, tags.toArray(new String[0]))));
        }

        /** 0 逐笔 (每笔一个 EV_LOG, 返回笔数), 1 一次读出全部 */
        @Override
        public BinderRet readCardLog(byte method, IICCardKernelMsgReport cb) throws RemoteException {
            if (card == null) {
                return new BinderRet(fail(ERROR_UNKOWN));
            }
            if (method != 0) {
                return ok(concat(card.log.toArray(new byte[0][])));
            }
            for (byte[] record : card.log) {
                cb.handleMessage(EV_LOG, record);
            }
            return ok(new byte[]{(byte) card.log.size()});
        }

        /** 最近 num 笔 */
        @Override
        public BinderRet readCardLoadLog(byte num, byte sort, IICCardKernelMsgReport cb) {
            if (card == null) {
                return new BinderRet(fail(ERROR_UNKOWN));
            }
            List<byte[]> log = card.log;
            return ok(concat(log.subList(Math.max(0, log.size() - (num & 0xFF)), log.size()).toArray(new byte[0][])));
        }

        @Override
        public BinderRet readCardOfflineBalance(byte slot, IICCardKernelMsgReport cb) {
            return balance(slot, "9F79");
        }

        @Override
        public BinderRet readCardOfflineDoubleBalance(byte slot, IICCardKernelMsgReport cb) {
            return balance(slot, "9F79", "DF79");
        }

        @Override
        public int resetKernel(byte nSlotNo) {
            txn = null;
            card = null;
            return 0;
        }

        /** 先检查全部脚本, 再写卡 */
        @Override
        public int rfIssupdataProcInf(IICCardKernelMsgReport cb) throws RemoteException {
            if (txn == null || card == null) {
                return fail(ERROR_UNKOWN);
            }
            Map<String, byte[]> updates = new LinkedHashMap<>();
            ByteArrayOutputStream results = new ByteArrayOutputStream();
            for (String template : new String[]{"71", "72"}) {
                List<Map.Entry<String, byte[]>> script = txn.containsKey(template) ? items(txn.get(template)) : List.of();
                if (script == null) {
                    return fail(ERROR_ARGS);
                }
                byte[] id = new byte[4];
                for (Map.Entry<String, byte[]> item : script) {
                    if (item.getKey().equals("9F18") && item.getValue().length == 4) {
                        id = item.getValue();
                    } else if (!item.getKey().equals("86") || !putData(item.getValue(), updates)) {
                        return fail(ERROR_ARGS);
                    }
                }
                if (!script.isEmpty()) {
                    results.write(0x20);
                    results.writeBytes(id);
                }
            }
            card.tags.putAll(updates);
            txn.put("DF31", results.toByteArray());
            if (cb != null) {
                cb.handleMessage(EV_ISSUER_UPDATE, build(txn));
            }
            return 0;
        }

        @Override
        public int mobileUPCardProcInf(IICCardKernelMsgReport cb) {
            return fail(ERROR_DEVICE_NOT_SUPPORT);
        }
    }

    /** PUT DATA 命令: INS DA, P1P2 为标签, Lc 与长度相符 */
    private static boolean putData(byte[] c, Map<String, byte[]> updates) {
        int mac = (c.length > 0 && (c[0] & 0x0C) != 0) ? 4 : 0;
        if (c.length < 5 + mac || (c[1] & 0xFF) != 0xDA || c.length != 5 + (c[4] & 0xFF)) {
            return false;
        }
        updates.put(HEX.formatHex(c, c[2] == 0 ? 3 : 2, 4), Arrays.copyOfRange(c, 5, c.length - mac));
        return true;
    }

    // ---- application commands ----

    private static String key(Map<String, byte[]> record) {
        StringBuilder key = new StringBuilder();
        for (String tag : new String[]{"9F06", "9F22", "9F5A"}) {
            if (record != null && record.containsKey(tag)) {
                key.append(HEX.formatHex(record.get(tag)));
            }
        }
        return key.toString();
    }

    private int update(Map<String, byte[]> records, int flag, byte[] record) {
        String key = key(parse(record));
        if (flag == 3) {
            records.clear();
        } else if (key.isEmpty() || flag != 1 && flag != 2) {
            return fail(ERROR_ARGS);
        } else if (flag == 1) {
            records.put(key, record.clone());
        } else if (records.remove(key) == null) {
            return fail(ERROR_UNKOWN);
        }
        return 0;
    }

    private BinderRet lookup(Map<String, byte[]> records, byte[] request) {
        String key = key(parse(request));
        return ok(key.isEmpty() ? concat(records.values().toArray(new byte[0][])) : records.get(key));
    }

    private class AppCmd extends IICCardFinancialAppCmd.Stub {
        @Override
        public int comTest() {
            return 0;
        }

        @Override
        public BinderRet paramsSettings(byte type, byte commID) {
            params.put(type, commID);
            return ok(new byte[]{type, commID});
        }

        @Override
        public int paramsGetting(byte type) {
            Byte value = params.get(type);
            return value == null ? fail(ERROR_ARGS) : value & 0xFF;
        }

        /** AID、CAPK、DRL 记录数与交易日志笔数 */
        @Override
        public BinderRet readStorageInfo() {
            return ok(new byte[]{(byte) aids.size(), (byte) capks.size(), (byte) drls.size(), (byte) txnLog.size()});
        }

        @Override
        public int clearTransData() {
            txnLog.clear();
            batch.clear();
            return 0;
        }

        @Override
        public int checkCard(byte cardType, byte authenMode, IICCardAppMsgReport cb) throws RemoteException {
            if (cardType != 0 && cardType != 1) {
                return fail(ERROR_ARGS);
            }
            pending = cb;
            pendingSlot = cardType;
            found();
            return 0;
        }

        @Override
        public int cancelCheck(byte cardType, IICCardAppMsgReport cb) throws RemoteException {
            pending = null;
            cb.handleMessage(EV_CANCELED, new byte[]{cardType});
            return 0;
        }

        @Override
        public int abortKernel(byte cardType, IICCardAppMsgReport cb) throws RemoteException {
            pending = null;
            txn = null;
            card = null;
            cb.handleMessage(EV_ABORTED, new byte[]{cardType});
            return 0;
        }

        @Override
        public int cancelCheckCard() {
            pending = null;
            return 0;
        }

        @Override
        public BinderRet collectBatchSent() {
            return ok(concat(batch.toArray(new byte[0][])));
        }

        @Override
        public int clearBatchSent() {
            batch.clear();
            return 0;
        }

        /** 应用给的报文头加当前交易数据 */
        @Override
        public BinderRet onlinePackage(byte[] head) {
            if (head == null) {
                return new BinderRet(fail(ERROR_ARGS));
            }
            return ok(txn == null ? null : concat(head, build(txn)));
        }

        /** 连接方式 1~4; 主机的应答以 EV_ONLINE_RESULT 报告 */
        @Override
        public int online(byte backTime, byte connMode, byte[] onlineBuf, IICCardAppMsgReport cb) throws RemoteException {
            if (connMode < 1 || connMode > 4 || onlineBuf == null || onlineBuf.length == 0) {
                return fail(ERROR_ARGS);
            }
            sent.add(onlineBuf.clone());
            if (host == null) {
                return fail(ERROR_TIMEOUT);
            }
            cb.handleMessage(EV_ONLINE_RESULT, host);
            return 0;
        }

        @Override
        public int saveTxnLog(byte[] logData) {
            if (parse(logData) == null || logData.length == 0) {
                return fail(ERROR_ARGS);
            }
            txnLog.add(logData.clone());
            batch.add(logData.clone());
            return 0;
        }

        @Override
        public int updatePublicKey(byte[] publicKey) {
            return update(capks, 1, publicKey);
        }

        /** 最后一笔交易的卡号、金额与按键给的结果 (1 成功, 2 失败, 3 电子现金拒绝) */
        @Override
        public BinderRet buildPrinterData(byte[] resultData) {
            if (resultData == null || resultData.length != 1 || resultData[0] < 1 || resultData[0] > 3) {
                return new BinderRet(fail(ERROR_ARGS));
            }
            if (last == null) {
                return new BinderRet(fail(ERROR_UNKOWN));
            }
            long amount = bcd(last.get("9F02"));
            String text = "PAN " + (last.containsKey("5A") ? HEX.formatHex(last.get("5A")) : "") + "\nAMOUNT "
                    + amount / 100 + "." + String.format("%02d", amount % 100) + "\n"
                    + new String[]{"SUCCESS", "FAILED", "ECASH DECLINED"}[resultData[0] - 1] + "\n";
            return ok(text.getBytes(StandardCharsets.US_ASCII));
        }

        @Override
        public int print(byte[] printerData, IICCardAppMsgReport cb) throws RemoteException {
            if (printerData == null || printerData.length == 0) {
                return fail(ERROR_ARGS);
            }
            printed.add(printerData.clone());
            cb.handleMessage(EV_PRINTED, printerData);
            return 0;
        }

        /** 先检查全部记录, 再保存 */
        @Override
        public int ymodemPramasDownload(IICCardAppMsgReport cb) throws RemoteException {
            if (ymodem == null) {
                return fail(ERROR_TIMEOUT);
            }
            List<Map.Entry<String, byte[]>> records = items(ymodem);
            if (records == null || records.isEmpty()) {
                return fail(ERROR_ARGS);
            }
            int[] kinds = new int[records.size()];
            for (int i = 0; i < kinds.length; i++) {
                Map<String, byte[]> tlv = parse(records.get(i).getValue());
                if (!records.get(i).getKey().equals("70") || key(tlv).isEmpty()) {
                    return fail(ERROR_ARGS);
                }
                kinds[i] = tlv.containsKey("9F5A") ? 2 : tlv.containsKey("9F22") ? 1 : 0;
            }
            List<Map<String, byte[]>> stores = List.of(aids, capks, drls);
            byte[] counts = new byte[3];
            for (int i = 0; i < kinds.length; i++) {
                update(stores.get(kinds[i]), 1, records.get(i).getValue());
                counts[kinds[i]]++;
            }
            ymodem = null;
            cb.handleMessage(EV_DOWNLOADED, counts);
            return 0;
        }

        @Override
        public int formartCoreSystem() {
            aids.clear();
            capks.clear();
            drls.clear();
            params.clear();
            return clearTransData();
        }

        @Override
        public int updateAIDParams(byte flag, byte[] aidParam) {
            return update(aids, flag, aidParam);
        }

        @Override
        public int updateCAPKParams(byte flag, byte[] capkParam) {
            return update(capks, flag, capkParam);
        }

        @Override
        public BinderRet aidParamRead(byte[] reqStr) {
            return lookup(aids, reqStr);
        }

        @Override
        public BinderRet caPublicKeyParamRead(byte[] reqStr) {
            return lookup(capks, reqStr);
        }

        @Override
        public BinderRet collectSettlementData() {
            long total = 0;
            for (byte[] record : txnLog) {
                total += Math.max(0, bcd(parse(record).get("9F02")));
            }
            return ok(HEX.parseHex(String.format("%04d%012d", txnLog.size(), total)));
        }

        @Override
        public BinderRet getChecksum() {
            CRC32 crc = new CRC32();
            for (Map<String, byte[]> records : List.of(aids, capks, drls)) {
                records.values().forEach(crc::update);
            }
            params.forEach((type, value) -> crc.update(new byte[]{type, value}));
            return ok(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }

        /** 以 EV_TEST 报告测试号与参数 */
        @Override
        public int setInternalTest(byte testID, byte[] testParams, IICCardAppMsgReport cb) throws RemoteException {
            cb.handleMessage(EV_TEST, concat(new byte[]{testID}, testParams == null ? new byte[0] : testParams));
            return 0;
        }

        @Override
        public int updateDRLParams(byte flag, byte[] str) {
            return update(drls, flag, str);
        }

        @Override
        public BinderRet drlParamRead(byte[] data) {
            return lookup(drls, data);
        }

        @Override
        public int checkCardForAuth(byte readMode, byte authMode, IICCardAppMsgReport cb) throws RemoteException {
            return checkCard(readMode, authMode, cb);
        }

        /** 并入以后每笔交易的内核数据, 返回全部 */
        @Override
        public BinderRet setPartKennelDatas(byte[] data) {
            Map<String, byte[]> given = parse(data);
            if (given == null) {
                return new BinderRet(fail(ERROR_ARGS));
            }
            config.putAll(given);
            return ok(build(config));
        }

        /** 最后一次失败的返回码 (4 字节) */
        @Override
        public BinderRet getExactErrorCode() {
            return ok(ByteBuffer.allocate(4).putInt(lastError).array());
        }
    }

    // ---- answers from the app ----

    private int answer(String name, byte[] data) {
        if (data == null || data.length == 0) {
            return fail(ERROR_ARGS);
        }
        answers.put(name, data.clone());
        if (ANSWER_TAGS.containsKey(name) && txn != null) {
            txn.put(ANSWER_TAGS.get(name), data.clone());
        }
        return 0;
    }

    private class Requests extends IICCardLoadToKernelRequstCmd.Stub {
        @Override
        public int amountByUser(byte[] data) {
            return answer("amountByUser", data);
        }

        @Override
        public int pinByUser(byte[] data) {
            return answer("pinByUser", data);
        }

        @Override
        public int accTypeSelectByUser(byte[] data) {
            return answer("accTypeSelectByUser", data);
        }

        @Override
        public int resultOfUserAuthentication(byte[] data) {
            return answer("resultOfUserAuthentication", data);
        }

        @Override
        public int resultOfAIDSelect(byte[] data) {
            return answer("resultOfAIDSelect", data);
        }

        @Override
        public int resultOfIssuerVoiceReference(byte[] data) {
            return answer("resultOfIssuerVoiceReference", data);
        }

        @Override
        public int resultOfMessageExcute(byte arrCmd) {
            return answer("resultOfMessageExcute", new byte[]{arrCmd});
        }

        @Override
        public int resultOfElectricCashTip(byte[] arrCmd) {
            return answer("resultOfElectricCashTip", arrCmd);
        }

        @Override
        public int appConfigData(byte[] arrCmd) {
            return answer("appConfigData", arrCmd);
        }

        @Override
        public int panInfoConfirm(byte arrCmd) {
            return answer("panInfoConfirm", new byte[]{arrCmd});
        }

        @Override
        public int resultOfSigantureRequest(byte arrCmd) {
            return answer("resultOfSigantureRequest", new byte[]{arrCmd});
        }

        @Override
        public int resultOfCvmFlagVerify(byte arrCmd) {
            return answer("resultOfCvmFlagVerify", new byte[]{arrCmd});
        }
    }

    // ---- BER-TLV ----

    private static int tagEnd(byte[] b, int i) {
        if ((b[i++] & 0x1F) == 0x1F) {
            while ((b[i++] & 0x80) != 0) {
            }
        }
        return i;
    }

    /** null when b is null or not well formed */
    static Map<String, byte[]> parse(byte[] b) {
        List<Map.Entry<String, byte[]>> items = items(b);
        if (items == null) {
            return null;
        }
        Map<String, byte[]> tlv = new LinkedHashMap<>();
        items.forEach(item -> tlv.put(item.getKey(), item.getValue()));
        return tlv;
    }

    /** the items in order, a tag repeated; null when b is null or not well formed */
    static List<Map.Entry<String, byte[]>> items(byte[] b) {
        if (b == null) {
            return null;
        }
        List<Map.Entry<String, byte[]>> tlv = new ArrayList<>();
        try {
            for (int i = 0; i < b.length; ) {
                int end = tagEnd(b, i);
                String tag = HEX.formatHex(b, i, end);
                int len = b[end++] & 0xFF;
                if (len > 0x80) {
                    int n = len & 0x7F;
                    for (len = 0; n-- > 0; ) {
                        len = len << 8 | b[end++] & 0xFF;
                    }
                }
                tlv.add(Map.entry(tag, Arrays.copyOfRange(b, end, end + len)));
                i = end + len;
                if (i > b.length) {
                    return null;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return tlv;
    }

    static byte[] build(Map<String, byte[]> tlv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv.forEach((tag, value) -> {
            out.writeBytes(HEX.parseHex(tag));
            if (value.length > 0x7F) {
                out.write(value.length > 0xFF ? 0x82 : 0x81);
                if (value.length > 0xFF) {
                    out.write(value.length >> 8);
                }
            }
            out.write(value.length);
            out.writeBytes(value);
        });
        return out.toByteArray();
    }

    private static Map<String, byte[]> pick(Map<String, byte[]> tlv, String... tags) {
        Map<String, byte[]> picked = new LinkedHashMap<>();
        for (String tag : tags) {
            if (tlv.containsKey(tag)) {
                picked.put(tag, tlv.get(tag));
            }
        }
        return picked;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /** n12 BCD amount, -1 when absent or not BCD */
    private static long bcd(byte[] v) {
        try {
            return Long.parseLong(HEX.formatHex(v));
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
