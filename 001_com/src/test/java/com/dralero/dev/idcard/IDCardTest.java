/*
 * Robolectric tests of the ID card reader stack: IDCardManager talking to a stub
 * DeviceIDCardService, IDCardInfo parsing raw module bytes, IDCardUtil code names and IDCardCmd
 * framing. The card helper builds the module's base-info layout, fixed-width UTF-16LE text plus a
 * photo behind two big-endian lengths, which the stub returns and IDCardInfo must parse back.
 * Setup registers the stub before resetting the cached manager, so each test's manager binds to a
 * fresh device. Failure tests check both the error id and the Chinese reason text carried by
 * IDCardException.
 */
package com.dralero.dev.idcard;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class IDCardTest {

    /** 文字字段的字符宽度: 姓名 性别 民族 出生 住址 号码 机关 起 止 (共 220 字节), 其后补到 256 字节 */
    private static final int[] WIDTHS = {15, 1, 2, 8, 35, 18, 15, 8, 8, 18};
    /**
     * Fields in WIDTHS order; the tenth width has no field and becomes pure padding.
     */
    private static final String[] ZHANG = {"张三", "1", "01", "19900101", "北京市东城区景山前街4号",
            "110101199001011234", "北京市公安局东城分局", "20200101", "20400101"};

    private DeviceIDCardService device;
    private IDCardManager manager;

    @Before
    public void bind() throws Exception {
        device = DeviceIDCardService.register();
        Managers.reset(IDCardManager.class);
        // Created after the reset so it uses the device registered just above.
        manager = IDCardManager.getManager(RuntimeEnvironment.getApplication());
    }

    /** 模块的基本信息: 文字长度, 照片长度 (高位在前), 按宽度补空格的 UTF-16LE 文字, 照片 */
    static byte[] card(byte[] photo, String... fields) {
        // Example: the nine widths sum to 110 characters (220 bytes), plus 18 padding characters
        // makes 128 characters, i.e. 256 bytes of text.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < WIDTHS.length; i++) {
            // Missing fields become all spaces, so the text is always 256 bytes however few fields
            // are passed.
            String f = i < fields.length ? fields[i] : "";
            text.append(f);
            for (int n = f.length(); n < WIDTHS[i]; n++) {
                text.append(' ');
            }
        }
        byte[] t = text.toString().getBytes(UTF_16LE);
        // ByteBuffer writes big-endian, so the two lengths go high byte first; with an empty photo
        // the result is 4 + 256 = 260 bytes.
        return ByteBuffer.allocate(4 + t.length + photo.length).putShort((short) t.length)
                .putShort((short) photo.length).put(t).put(photo).array();
    }

    static byte[] photo() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 102 x 126 PNG, sized so the decoded bitmap checks below can tell its dimensions
        // apart.
        ImageIO.write(new BufferedImage(102, 126, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void searchReadsThePlacedCard() throws Exception {
        byte[] photo = photo();
        device.card = card(photo, ZHANG);
        device.appendInfo = "北京市西城区".getBytes(UTF_16LE);
        device.sam = "05.01-20101215-0005".getBytes();

        // Fields keep their space padding, hence trim on the text fields but not on the
        // fixed-width dates and id.
        IDCardInfo info = manager.searchIDCard();
        assertEquals("张三", info.getName().trim());
        // Sex code "1" is expected to map to 男 and nation code "01" to 汉.
        assertEquals("男", info.getSex());
        assertEquals("汉", info.getMinority());
        assertEquals("19900101", info.getBirth());
        assertEquals("北京市东城区景山前街4号", info.getAddress().trim());
        assertEquals("110101199001011234", info.getId());
        assertEquals("北京市公安局东城分局", info.getIssuer().trim());
        assertEquals("20200101", info.getValidatebegin());
        assertEquals("20400101", info.getValidateend());
        assertEquals("北京市西城区", info.getNewAdd());
        // The photo bytes are kept exactly, and also decode to a bitmap of the original size.
        assertArrayEquals(photo, info.getPictureBytes());
        assertEquals(102, info.getPicture().getWidth());
        assertEquals(126, info.getPicture().getHeight());

        JSONObject json = new JSONObject(info.toJson());
        assertEquals("110101199001011234", json.getString("id"));
        assertEquals("汉", json.getString("minority"));
        assertEquals("05.01-20101215-0005", json.getString("sam"));
        // The picture field holds Base64 image data that must decode back to a 102-wide bitmap.
        byte[] jpeg = Base64.decode(json.getString("picture"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(102, picture.getWidth());

        // parsed text only: no SAM, no bitmap
        IDCardInfo parsed = new IDCardInfo();
        parsed.parseBaseInfo(card(photo, ZHANG));
        json = new JSONObject(parsed.toJson());
        assertEquals("110101199001011234", json.getString("id"));
        // Parsing base info alone fills neither the SAM nor a picture in the JSON, even though
        // photo bytes were present.
        assertFalse(json.has("sam") || json.has("picture"));
    }

    @Test
    public void noCardThrowsItsReason() throws Exception {
        // No card is set on the stub, so finding a card fails.
        try {
            manager.searchIDCard();
            fail();
        } catch (IDCardException e) {
            assertEquals("找卡不成功", e.getErrorReason());
        }
        try {
            manager.readMoreInfo();
            fail();
        } catch (IDCardException e) {
            assertEquals(IDCardException.FIND_FAILED, e.getErrorId());
        }
    }

    @Test
    public void moduleCommands() throws Exception {
        // Commands return 0 on success and the stub records what reached it.
        assertEquals(0, manager.setBps(IDCardCmd.BAUD_RATE));
        assertEquals(IDCardCmd.BAUD_RATE, device.bps);
        assertEquals(0, manager.reset());
        assertEquals(1, device.resets);
        assertEquals(0, manager.getStatus());

        device.sam = HexUtil.hexStringToByte("0501201012150005");
        assertArrayEquals(device.sam, manager.readSAM());
        device.version = "IDB V2.03";
        assertEquals("IDB V2.03", manager.getIDBoardVersion());

        device.card = card(new byte[0], ZHANG);
        device.appendInfo = "北京市西城区".getBytes(UTF_16LE);
        // The append info comes back decoded from UTF-16LE; empty append bytes give null, not an
        // empty string.
        assertEquals("北京市西城区", manager.readMoreInfo());
        device.appendInfo = new byte[0];
        assertNull(manager.readMoreInfo());
    }

    @Test
    public void faultyModuleThrowsUntilReset() throws Exception {
        // Once the stub reports the self-check failure, getStatus throws until a module reset
        // clears it.
        device.status = IDCardException.CHECKSELF_FAILED;
        try {
            manager.getStatus();
            fail();
        } catch (IDCardException e) {
            assertEquals("身份证阅读器自检失败,不能接收命令", e.getErrorReason());
        }
        manager.reset();
        assertEquals(0, manager.getStatus());
    }

    @Test
    public void parsesRawBytes() {
        IDCardInfo info = new IDCardInfo();
        // Only three fields given: the rest pad to spaces. Code "2" is expected to map to 女 and
        // "56" to 基诺.
        info.parseBaseInfo(card(new byte[]{1, 2, 3}, "李四", "2", "56"));
        assertEquals("李四", info.getName().trim());
        assertEquals("女", info.getSex());
        assertEquals("基诺", info.getMinority());
        assertArrayEquals(new byte[]{1, 2, 3}, info.getPictureBytes());

        info.parseAppendInfo("新住址".getBytes(UTF_16LE));
        assertEquals("新住址", info.getNewAdd());
        // Null append info yields an empty string, unlike readMoreInfo, which returns null.
        info.parseAppendInfo(null);
        assertEquals("", info.getNewAdd());
        byte[] sam = {5, 1};
        info.parseSAM(sam);
        // The SAM array is kept by reference, not copied.
        assertSame(sam, info.getSAM());
    }

    @Test
    public void tooShortBytesChangeNothing() {
        IDCardInfo info = new IDCardInfo();
        info.setName("王五");
        // Three bytes and a card cut to 200 of its 260 bytes are both too short, so the name set
        // earlier and the null picture must survive.
        info.parseBaseInfo(new byte[3]);
        info.parseBaseInfo(Arrays.copyOf(card(new byte[0], ZHANG), 200));
        assertEquals("王五", info.getName());
        assertNull(info.getPictureBytes());
    }

    @Test
    public void codeNames() {
        // Codes outside the known tables, including out-of-range and non-numeric ones, fall back
        // to 未知; "9" has its own name.
        assertEquals("未知", IDCardUtil.getSexName("0"));
        assertEquals("男", IDCardUtil.getSexName("1"));
        assertEquals("未说明", IDCardUtil.getSexName("9"));
        assertEquals("未知", IDCardUtil.getNationName("57"));
        assertEquals("未知", IDCardUtil.getNationName("-1"));
        assertEquals("未知", IDCardUtil.getNationName("x"));
    }

    @Test
    public void framesCommands() {
        // Frame layout: the fixed five-byte prefix, a two-byte length counting the command and
        // data bytes, the command, the data, then an XOR checksum of the length, command and data
        // bytes. Here length 0001, command 04, checksum 00^01^04 = 05.
        assertArrayEquals(HexUtil.hexStringToByte("AAAAAA966900010405"),
                new IDCardCmd(IDCardCmd.CMD_OPEN).getCmdByte());
        // Length 3 covers the three command bytes; checksum 00^03^20^01^22 = 00.
        assertArrayEquals(HexUtil.hexStringToByte("AAAAAA9669000320012200"),
                new IDCardCmd((byte) 0x20, (byte) 0x01, (byte) 0x22).getCmdByte());
        // A default command is 00, so its checksum is 00^01^00 = 01.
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
