/*
 * Builds an ESC/POS-style byte stream for a text printer. Each add or addLn call writes a fixed
 * sequence of formatting commands followed by the text encoded in GBK. The sequence is alignment,
 * letter spacing, left margin, font size, gray, line spacing, double size, bold and underline.
 * Public overloads fill a PrinterDataParams and funnel into the private add, which splits long
 * strings and records each chunk's byte length in mPackLens. build returns everything written so
 * far, and nothing is ever cleared, so output keeps accumulating.
 */
package com.dralero.dev.printer;

import com.dralero.dev.printer.PrinterDataParams.Align;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 构造打印文本数据
 */
public class PrinterDataBuilder {
    /**
     * Offset in mBout where the current chunk begins; a chunk's length is the stream size minus
     * this.
     */
    private int mLastPackPos = 0;
    private ByteArrayOutputStream mBout;

    /**
     * One entry per chunk written, and the entries sum to build().length.
     */
    private List<Integer> mPackLens;

    public PrinterDataBuilder() {
        mBout = new ByteArrayOutputStream();
        mPackLens = new ArrayList<Integer>();
    }

    /**
     * 获取每行打印文本所占字节长度
     *
     * @return 每行文本长度集合
     */
    public List<Integer> getPackLens() {
        // Returns the field itself, so later add calls show up in a list already obtained.
        return mPackLens;
    }

    /**
     * 拼接一行带换行符文本,默认参数
     *
     * @param data 文本内容
     */
    public void addLn(String data) {
        addLn(data, null);
    }

    /**
     * 拼接一行带换行符文本
     *
     * @param data   文本内容
     * @param params 打印参数
     */
    public void addLn(String data, PrinterDataParams params) {
        // Null params are replaced by defaults: normal size, left alignment, lineHeight 28 and
        // gray 1.
        if (params == null) {
            addLn(data, new PrinterDataParams());
        } else {
            addLn(data, params.isSmallSize(), params.isBold(),
                    params.isUnderLine(), params.getAlign(),
                    params.getLineHeight(), params.getLetterSpace(),
                    params.getMarginLeft(), params.isDoubleWidth(),
                    params.isDoubleHeight(), params.getGray());
        }
    }

    /**
     * 拼接一行文本,默认参数
     *
     * @param data 文本内容
     */
    public void add(String data) {
        add(data, null);
    }

    /**
     * 拼接一行文本
     *
     * @param data   文本内容
     * @param params 打印参数
     */
    public void add(String data, PrinterDataParams params) {
        if (params == null) {
            add(data, new PrinterDataParams());
        } else {
            // The only difference from addLn is the final newLine argument, false here.
            add(data, params.isSmallSize(), params.isBold(),
                    params.isUnderLine(), params.getAlign(),
                    params.getLineHeight(), params.getLetterSpace(),
                    params.getMarginLeft(), params.isDoubleWidth(),
                    params.isDoubleHeight(), params.getGray(), false);
        }
    }

    /**
     * 拼接一行文本以打印,使用默认大小
     *
     * @param data 需打印的文本,可以是中文
     * @param bold 是否需要加粗
     */
    public void addLn(String data, boolean bold) {
        addLn(data, bold, Align.left);
    }

    /**
     * 拼接一行文本以打印,使用默认大小
     *
     * @param data 需打印的文本,可以是中文
     * @param bold 是否需要加粗
     */
    public void add(String data, boolean bold) {
        add(data, bold, Align.left);
    }

    /**
     * 拼接文本
     *
     * @param data         文本内容
     * @param bold         是否加粗
     * @param alignMode    对齐方式
     */
    public void add(String data, boolean bold, Align alignMode) {
        PrinterDataParams params = new PrinterDataParams();
        params.setBold(bold);
        params.setAlign(alignMode);

        add(data, params);
    }

    /**
     * 拼接文本
     *
     * @param data         文本内容
     * @param bold         是否加粗
     * @param alignMode    对齐方式
     */
    public void addLn(String data, boolean bold, Align alignMode) {
        PrinterDataParams params = new PrinterDataParams();
        params.setBold(bold);
        params.setAlign(alignMode);

        addLn(data, params);
    }

    private void add(String data, boolean smallSize, boolean bold,
                     boolean underLine, Align align, int lineHeight,
                     int letterSpace, int marginLeft, boolean doubleWidth,
                     boolean doubleHeight, int gray, boolean newLine) {
        // Strings over 850 characters are split. The first 850 are written without a newline, and
        // the rest recurse with the caller's newLine flag, so only the last chunk gets the line
        // feed. Each chunk gets its own formatting commands and its own pack length: 2000
        // characters become 850, 850 and 300, adding three entries. The limit counts characters,
        // so 850 Chinese characters take 1700 GBK bytes.
        int maxStrLen = 850;

        if (data.length() > maxStrLen) {// 就进行切割，分
            add(data.substring(0, maxStrLen), smallSize, bold, underLine, align, lineHeight,
                    letterSpace, marginLeft, doubleWidth, doubleHeight, gray,
                    false);

            add(data.substring(maxStrLen), smallSize, bold, underLine, align, lineHeight,
                    letterSpace, marginLeft, doubleWidth, doubleHeight, gray,
                    newLine);
        } else {
            try {
                // The commands are written before the text on every call, in this fixed order.
                addAlign(align);
                // The cast keeps only the low 8 bits, so 256 becomes 0; lineHeight is cut the same
                // way.
                addLetterSpace((byte) letterSpace);
                setLeftMargin(marginLeft);
                addFontSize(smallSize);
                setGray(gray);
                addLineSpace((byte) lineHeight);
                setDoubleMode(doubleWidth, doubleHeight);
                addBold(bold);
                addUnderLine(underLine);

                add(data.getBytes("GBK"));

                if (newLine) {
                    add("\n".getBytes("GBK"));
                }
            } catch (IOException e) {

            }

            // With default params, "abc" plus a newline records 26 bytes: 22 command bytes, 3 text
            // bytes and 1 line feed. The 22 are align 3, letter space 3, margin 4, font 3, gray 3,
            // line space 3 and double mode 3.
            int packLen = mBout.size() - mLastPackPos;// 获取包长度
            mPackLens.add(packLen);
            mLastPackPos = mBout.size();// mBout的总长度
        }
    }

    private void addLn(String data, boolean smallSize, boolean bold,
                       boolean underLine, Align align, int lineHeight,
                       int letterSpace, int marginLeft, boolean doubleWidth,
                       boolean doubleHeight, int gray) {
        // Same as add, but with newLine true, so a GBK line feed follows the text.
        add(data, smallSize, bold, underLine, align, lineHeight, letterSpace,
                marginLeft, doubleWidth, doubleHeight, gray, true);
    }

    /**
     * 打印文本大小
     *
     * @param isSmallSize true为小标准汉字，false为大型标准汉字
     */
    private void addFontSize(boolean isSmallSize) throws IOException {
        if (isSmallSize) {
            // ESC M selects the font: 1 for the small standard font, 0 for the large one.
            mBout.write(new byte[] {0x1B, 0x4D, 0x01});
        } else {
            mBout.write(new byte[] {0x1B, 0x4D, 0x00});
        }
    }

    /**
     * 是否加粗
     *
     * @param isBold true为是，false为否
     */
    private void addBold(boolean isBold) throws IOException {
        // Writes a command only when true; false writes nothing.
        if (isBold) {
            mBout.write(new byte[] {0x1B, 0x45, 0x01});
        }
    }

    /**
     * 对齐方式
     *
     * @param align 对齐方式
     */
    private void addAlign(Align align) throws IOException {
        // A null align throws NullPointerException at the switch, which the IOException catch does
        // not handle.
        switch (align) {
            case left:// 左对齐方式
                mBout.write(new byte[] {0x1B, 0x61, 0x00});
                break;
            case right:// 右对齐方式
                mBout.write(new byte[] {0x1B, 0x61, 0x02});
                break;
            case center://居中对齐
                mBout.write(new byte[] {0x1B, 0x61, 0x01});
                break;
            default:break;
        }
    }

    /**
     * 是否加下画线
     *
     * @param line true为是，false为否
     */
    private void addUnderLine(boolean line) throws IOException {
        if (line) {
            mBout.write(new byte[] {0x1B, 0x2D, 0x01});
        }
    }

    /**
     * 行间距
     *
     * @param height 间距取值范围0~255
     */
    private void addLineSpace(byte height) throws IOException {
        mBout.write(new byte[] { 0x1B, 0x33, height });
    }

    /**
     * 字间距
     *
     * @param width 字间距,取值范围0~255
     */
    private void addLetterSpace(byte width) throws IOException {
        mBout.write(new byte[] { 0x1B, 0x20, width });
    }

    private void setLeftMargin(int margin) throws IOException {
        // The margin is sent low byte first, then high byte, so 300 becomes 0x2C, 0x01.
        mBout.write(new byte[] { 0x1D, 0x4C, (byte) (margin % 256),
                (byte) (margin / 256) });
    }

    /**
     * 设置倍宽倍高
     *
     * @param dbwidth  是否双倍宽
     * @param dbheight 是否双倍高
     */
    private void setDoubleMode(boolean dbwidth, boolean dbheight)
            throws IOException {
        // The high nibble sets double width and the low nibble double height, so 0x11 doubles
        // both.
        if (dbwidth && dbheight) {
            mBout.write(new byte[] {0x1D, 0x21, 0x11});
        } else if (!dbwidth && !dbheight) {
            mBout.write(new byte[] {0x1D, 0x21, 0x00});
        } else if (dbwidth && !dbheight) {
            mBout.write(new byte[] {0x1D, 0x21, 0x10});
        } else if (!dbwidth && dbheight) {
            mBout.write(new byte[] {0x1D, 0x21, 0x01});
        }
    }

    /**
     * 设置浓度
     *
     * @param n 选值1~4
     */
    private void setGray(int n) throws IOException {
        // Values outside 1 to 4 write nothing, leaving the printer at its previous density.
        if (n >= 1 && n <= 4) {
            mBout.write(new byte[] { 0x1F, 0x29, (byte) n });
        }
    }

    /**
     * 写入待打印的字节数据
     *
     * @param data 待打印的数据，为null时忽略
     */
    private void add(byte[] data) throws IOException {
        if (data == null)
            return;
        mBout.write(data);
    }

    /**
     * 构建打印字节数组
     *
     * @return 字节数组
     */
    public byte[] build() {
        // toByteArray copies the bytes, and later add calls keep appending to the same stream.
        return mBout.toByteArray();
    }
}
