/*
 * Checks IDCardManager and the ID-card info classes against a DeviceIDCardService stub bound
 * through Robolectric. Before each test, bind registers a fresh stub and resets the cached manager
 * so that getManager binds to that stub. Tests then load raw module bytes built by card and photo
 * into the stub and compare what the manager parses out of them. Other tests feed bytes straight
 * to parseBaseInfo, parseAppendInfo and parseSAM, check the sex and nation code tables in
 * IDCardUtil, and check the frames IDCardCmd builds.
 */
package com.dralero.dev.idcard;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.IDCardException;
import com.dralero.dev.util.HexUtil;
import com.dralero.stubs.DeviceIDCardService;
import com.dralero.stubs.Managers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class IDCardTest {

    /** 字段的字符宽度: 姓名 性别 民族 出生 住址 号码 机关 起 止 (220 字节), 通行证号 签发次数 保留 证件类型 保留 */
    private static final int[] WIDTHS = {15, 1, 2, 8, 35, 18, 15, 8, 8, 9, 2, 3, 1, 3};
    /**
     * Sample card with 13 values for the 14 widths, so card leaves the last reserved field as
     * spaces only. The widths add up to 128 characters, which is 256 bytes of UTF-16LE. Birth
     * date, validity dates and number fill their widths exactly, so the tests compare them
     * untrimmed, while name, address and issuer are padded and need trim().
     */
    private static final String[] CHAN = {"陈大文", "1", "01", "19850505", "香港特别行政区九龙旺角道1号",
            "810000198505051234", "广东省公安厅", "20200101", "20300101", "H60123456", "01", "", "J"};

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceIDCardService device;
    private IDCardManager manager;

    @Before
    public void bind() throws Exception {
        device = DeviceIDCardService.register();
        // Without this reset getManager would keep the manager bound to the previous test's
        // service, not the stub registered just above.
        Managers.reset(IDCardManager.class);
        manager = IDCardManager.getManager(context);
    }

    /** 模块的基本信息: 文字长度, 照片长度 (高位在前), 按宽度补空格的 UTF-16LE 文字, 照片 */
    static byte[] card(byte[] photo, String... fields) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < WIDTHS.length; i++) {
            // Missing trailing fields count as empty and are padded to their full width. A value
            // longer than its width is not cut, so it would shift every later field.
            String f = i < fields.length ? fields[i] : "";
            text.append(f);
            for (int n = f.length(); n < WIDTHS[i]; n++) {
                text.append(' ');
            }
        }
        byte[] t = text.toString().getBytes(UTF_16LE);
        // ByteBuffer writes big-endian, so the text length comes first and then the photo length,
        // each high byte first. With every field within its width the text is 256 bytes, so a
        // 10-byte photo gives a 4 + 256 + 10 = 270-byte array.
        return ByteBuffer.allocate(4 + t.length + photo.length).putShort((short) t.length)
                .putShort((short) photo.length).put(t).put(photo).array();
    }

    static byte[] photo() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black 102x126 PNG, so the test can check the decoded picture size and not only
        // the raw bytes.
        ImageIO.write(new BufferedImage(102, 126, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void searchReadsThePlacedCard() throws Exception {
        byte[] photo = photo();
        device.card = card(photo, CHAN);
        device.appendInfo = "香港新界沙田".getBytes(UTF_16LE);
        device.sam = "05.01-20101215-0005".getBytes();

        // searchIDCard is expected to join the base bytes, the UTF-16LE append info and the SAM
        // bytes from the stub into one IDCardInfo.
        IDCardInfo info = manager.searchIDCard();
        assertEquals("陈大文", info.getName().trim());
        // Code "1" maps to 男 and "01" to 汉 through the IDCardUtil tables.
        assertEquals("男", info.getSex());
        assertEquals("汉", info.getMinority());
        assertEquals("19850505", info.getBirth());
        assertEquals("香港特别行政区九龙旺角道1号", info.getAddress().trim());
        assertEquals("810000198505051234", info.getId());
        assertEquals("广东省公安厅", info.getIssuer().trim());
        assertEquals("20200101", info.getValidatebegin());
        assertEquals("20300101", info.getValidateend());
        assertEquals("香港新界沙田", info.getNewAdd());
        assertArrayEquals(photo, info.getPictureBytes());
        assertArrayEquals(device.sam, info.getSAM());
        assertEquals(102, info.getPicture().getWidth());
        assertEquals(126, info.getPicture().getHeight());

        JSONObject json = new JSONObject(info.toJson());
        assertEquals("810000198505051234", json.getString("id"));
        assertEquals("香港新界沙田", json.getString("newAdd"));
        assertFalse(json.getString("picture").isEmpty());
        // The JSON carries the new address and a non-empty picture but leaves the SAM out.
        assertFalse(json.has("sam"));
    }

    @Test
    public void search2AddsThePermitFields() throws Exception {
        device.card = card(photo(), CHAN);
        IDCardInfo2 info = manager.searchIDCard2();
        assertEquals("陈大文", info.getName().trim());
        assertEquals("H60123456", info.getPassNumber());
        assertEquals("01", info.getIssuesCount());
        assertEquals("J", info.getCertTypeId());
        JSONObject json = new JSONObject(info.toJson());
        assertEquals("H60123456", json.getString("passNumber"));
        assertEquals("810000198505051234", json.getString("id"));
        // IDCardInfo.from applied to an IDCardInfo2 is expected to give an IDCardInfo that keeps
        // the shared base fields.
        assertEquals("810000198505051234", ((IDCardInfo) IDCardInfo.from(info)).getId());
    }

    @Test
    public void noCardThrowsItsReason() throws Exception {
        // The stub has no card set in this test, so both searches fail with the find-failed error.
        // The first check looks at its text, the second at its id.
        try {
            manager.searchIDCard();
            fail();
        } catch (IDCardException e) {
            assertEquals("找卡不成功", e.getErrorReason());
        }
        try {
            manager.searchIDCard2();
            fail();
        } catch (IDCardException e) {
            assertEquals(IDCardException.FIND_FAILED, e.getErrorId());
        }
    }

    @Test
    public void olderServiceLacksSearch2() throws Exception {
        // Replaces the stub under the same name with a service whose searchIDCard2 returns null.
        // The reset below is needed so that getManager binds to this service and not to the one
        // from bind.
        ShadowServiceManager.addBinderService(DeviceIDCardService.NAME, IIDCard.class, new DeviceIDCardService() {
            @Override
            public BinderRet searchIDCard2() {
                return null;
            }
        });
        Managers.reset(IDCardManager.class);
        try {
            IDCardManager.getManager(context).searchIDCard2();
            fail();
        } catch (DeviceNotSupportException e) {
            // The reason is the fixed prefix followed by the service message.
            assertEquals("不支持的设备 Un support new id card interface, please upgrade idcard service", e.getErrorReason());
        }
    }

    @Test
    public void moduleCommands() throws Exception {
        // setBps and reset return 0 on success, and the stub records the baud rate and counts the
        // resets.
        assertEquals(0, manager.setBps(9600));
        assertEquals(9600, device.bps);
        assertEquals(0, manager.reset());
        assertEquals(1, device.resets);
        assertEquals(0, manager.getStatus());

        device.sam = HexUtil.hexStringToByte("0501201012150005");
        assertArrayEquals(device.sam, manager.readSAM());
        device.version = "IDB V2.03";
        assertEquals("IDB V2.03", manager.getIDBoardVersion());

        // readMoreInfo decodes the stub's append bytes as UTF-16LE and returns null when there are
        // none. parseAppendInfo, by contrast, gives an empty string in that case.
        device.card = card(new byte[0], CHAN);
        device.appendInfo = "香港新界沙田".getBytes(UTF_16LE);
        assertEquals("香港新界沙田", manager.readMoreInfo());
        device.appendInfo = null;
        assertNull(manager.readMoreInfo());
    }

    @Test
    public void faultyModuleThrowsUntilReset() throws Exception {
        // A nonzero stub status makes getStatus throw with that code's reason. The test expects
        // reset to bring the status back to 0.
        device.status = IDCardException.CARD_AUTH_DEVICE_FAILED;
        try {
            manager.getStatus();
            fail();
        } catch (IDCardException e) {
            assertEquals("卡认证机具失败", e.getErrorReason());
        }
        manager.reset();
        assertEquals(0, manager.getStatus());
    }

    @Test
    public void parsesRawBytes() {
        IDCardInfo2 info = new IDCardInfo2();
        // Fields given as "" are padded with spaces. "2" maps to 女 and nation "56" to 基诺, and the
        // 3-byte photo follows the 256 text bytes.
        info.parseBaseInfo(card(new byte[]{1, 2, 3}, "李四", "2", "56", "", "", "", "", "", "", "", "03", "", "I"));
        assertEquals("女", info.getSex());
        assertEquals("基诺", info.getMinority());
        assertEquals("03", info.getIssuesCount());
        assertEquals("I", info.getCertTypeId());
        assertArrayEquals(new byte[]{1, 2, 3}, info.getPictureBytes());

        info.parseAppendInfo("新住址".getBytes(UTF_16LE));
        assertEquals("新住址", info.getNewAdd());
        // A null append block sets newAdd to an empty string, not null.
        info.parseAppendInfo(null);
        assertEquals("", info.getNewAdd());
        byte[] sam = {5, 1};
        info.parseSAM(sam);
        // parseSAM keeps the given array itself, so later changes to that array show through
        // getSAM.
        assertSame(sam, info.getSAM());
    }

    @Test
    public void tooShortBytesChangeNothing() {
        IDCardInfo info = new IDCardInfo();
        info.setName("王五");
        // Three bytes cannot hold both length shorts. The 200-byte copy falls short of the 4 + 256
        // bytes its header announces. Neither parse therefore touches the name set above.
        info.parseBaseInfo(new byte[3]);
        info.parseBaseInfo(Arrays.copyOf(card(new byte[0], CHAN), 200));
        assertEquals("王五", info.getName());

        // 照片超出剩余字节: 文字照常解析, 照片不变
        byte[] card = card(new byte[10], CHAN);
        // The array is 270 bytes and is cut to 269, so only 9 of the 10 announced photo bytes
        // remain after the text.
        info.parseBaseInfo(Arrays.copyOf(card, card.length - 1));
        assertEquals("810000198505051234", info.getId());
        assertNull(info.getPictureBytes());
    }

    @Test
    public void jsonWithoutPictureHasTheTextFields() throws Exception {
        IDCardInfo info = new IDCardInfo();
        info.parseBaseInfo(card(new byte[0], CHAN));
        JSONObject json = new JSONObject(info.toJson());
        assertEquals(info.getName(), json.getString("name"));
        assertEquals(info.getId(), json.getString("id"));
        // With an empty photo the picture key is left out of the JSON altogether.
        assertFalse(json.has("picture"));
    }

    @Test
    public void codeNames() {
        // Sex codes outside the table give 未知, except 9, which has its own name. Nation "56" is
        // the last code that maps in parsesRawBytes, and 57, a negative number and a non-number
        // all give 未知.
        assertEquals("未知", IDCardUtil.getSexName("0"));
        assertEquals("男", IDCardUtil.getSexName("1"));
        assertEquals("未说明", IDCardUtil.getSexName("9"));
        assertEquals("未知", IDCardUtil.getNationName("57"));
        assertEquals("未知", IDCardUtil.getNationName("-1"));
        assertEquals("未知", IDCardUtil.getNationName("x"));
    }

    @Test
    public void framesCommands() {
        // Each frame is a 5-byte prefix, then a big-endian length that counts the command and data
        // bytes, then the command, the data, and an XOR of the length, command and data bytes. For
        // the second frame that XOR is 00^03^20^01^22 = 00, and the no-argument command has length
        // 1 and checksum 01.
        assertArrayEquals(HexUtil.hexStringToByte("AAAAAA966900010405"),
                new IDCardCmd(IDCardCmd.CMD_OPEN).getCmdByte());
        assertArrayEquals(HexUtil.hexStringToByte("AAAAAA9669000320012200"),
                new IDCardCmd((byte) 0x20, (byte) 0x01, (byte) 0x22).getCmdByte());
        assertArrayEquals(HexUtil.hexStringToByte("AAAAAA966900010001"), new IDCardCmd().getCmdByte());

        IDCardCmd close = new IDCardCmd();
        close.setCmd(IDCardCmd.CMD_CLOSE);
        close.setData(new byte[300]);
        byte[] frame = close.getCmdByte();
        // 长度 301 = 01 2D, 校验 01^2D^7F = 53
        assertEquals(309, frame.length);
        assertArrayEquals(HexUtil.hexStringToByte("012D7F"), Arrays.copyOfRange(frame, 5, 8));
        assertEquals(0x53, frame[308]);
    }
}
