/*
 * Builds the raw byte stream for text printing: each text item is written as a run of printer
 * setting commands followed by the text encoded as GBK. Every add and addLn overload fills in a
 * PrinterDataParams and ends in emitText, which splits long strings, writes the commands and text
 * into one growing buffer, and records how many bytes that call wrote. build() returns the buffer,
 * and getPackLens() gives the byte length of each emitted piece in order, so the two together
 * describe where each piece ends.
 */
package com.dralero.dev.printer;

import com.dralero.dev.printer.PrinterDataParams.Align;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印小票基本构建器
 */
public class PrinterDataBuilder {
    /**
     * Accumulates every command and text byte; it is never cleared, so one instance builds one
     * receipt.
     */
    private ByteArrayOutputStream out;
    /**
     * One entry per emitText call that writes bytes; the entries add up to out.size().
     */
    private List<Integer> packLens;
    /**
     * Offset in out where the last recorded piece ended, used to measure the next one.
     */
    private int lastPackEnd = 0;

    public PrinterDataBuilder() {
        this.out = new ByteArrayOutputStream();
        this.packLens = new ArrayList<Integer>();
    }

    /**
     * Returns the live list, so later add calls keep growing what the caller holds.
     */
    public List<Integer> getPackLens() {
        return packLens;
    }

    /**
     * 添加一行数据，末尾自动换行
     * @param value
     */
    public void addLn(String value) {
        addLn(value, null);
    }

    /**
     * 添加一行数据，末尾自动换行
     * @param value
     * @param params
     */
    public void addLn(String value, PrinterDataParams params) {
        // A null params is replaced by a default PrinterDataParams, so the emitted commands always
        // carry explicit settings.
        if(params == null)
            addLn(value, new PrinterDataParams());
        else
            emitText(
                    value,
                    params.isSmallSize(),
                    params.isBold(),
                    params.isUnderLine(),
                    params.getAlign(),
                    params.getLineHeight(),
                    params.getLetterSpace(),
                    params.getMarginLeft(),
                    params.isDoubleWidth(),
                    params.isDoubleHeight(),
                    params.getGray());
    }

    /**
     * 添加一行数据，末尾不换行
     * @param value
     */
    public void add(String value) {
        add(value, null);
    }

    /**
     * 添加一行数据，末尾不换行
     * @param value
     * @param params
     */
    public void add(String value, PrinterDataParams params) {
        // Same as addLn(value, params) but passes newLine false, so nothing follows the text.
        if(params == null)
            add(value, new PrinterDataParams());
        else
            emitText(
                    value,
                    params.isSmallSize(),
                    params.isBold(),
                    params.isUnderLine(),
                    params.getAlign(),
                    params.getLineHeight(),
                    params.getLetterSpace(),
                    params.getMarginLeft(),
                    params.isDoubleWidth(),
                    params.isDoubleHeight(),
                    params.getGray(),
                    false);

    }

    /**
     * 添加一行数据，末尾自动换行
     *
     * @param value
     * @param bold
     */
    public void addLn(String value, boolean bold) {
        addLn(value, bold, Align.left);
    }

    /**
     * 添加一行数据，末尾不换行
     *
     * @param value
     * @param bold
     */
    public void add(String value, boolean bold) {
        add(value, bold, Align.left);
    }

    /**
     * 添加一行数据，末尾不换行
     *
     * @param value
     * @param bold
     * @param align
     */
    public void add(String value, boolean bold, Align align) {
        PrinterDataParams params = new PrinterDataParams();
        params.setBold(bold);
        params.setAlign(align);
        add(value, params);
    }

    /**
     * 添加一行数据，末尾自动换行
     *
     * @param value
     * @param bold
     * @param align
     */
    public void addLn(String value, boolean bold, Align align) {
        PrinterDataParams params = new PrinterDataParams();
        params.setBold(bold);
        params.setAlign(align);
        addLn(value, params);
    }

    private void emitText(String value, boolean smallSize, boolean bold, boolean underLine, Align align,
                          int lineHeight, int letterSpace, int marginLeft, boolean doubleWidth, boolean doubleHeight, int gray, boolean newLine) {

        // Strings longer than 850 characters are split recursively; only the last piece gets the
        // line break. Example: 2000 characters become pieces of 850, 850 and 300, each with its
        // own full set of setting commands and its own packLens entry. The limit counts
        // characters, not encoded bytes.
        int subLength = 850; //boundary find out.
        if(value.length() > subLength) {
            emitText(value.substring(0, subLength), smallSize, bold, underLine, align, lineHeight,
                    letterSpace, marginLeft, doubleWidth, doubleHeight, gray, false);

            emitText(value.substring(subLength), smallSize, bold, underLine, align, lineHeight,
                    letterSpace, marginLeft, doubleWidth, doubleHeight, gray, newLine);

            return;
        }

        try {
            // Every setting is rewritten before each piece so a piece does not depend on the state
            // left by the one before it; bold and underline are the exceptions, since nothing is
            // written for them when they are off.
            writeAlign(align);

            // Cast to byte keeps the low 8 bits, so values 128 to 255 still go out as the same bit
            // pattern.
            writeLetterSpace((byte)letterSpace);
            writeMarginLeft(marginLeft);

            writeSmallSize(smallSize);

            writeGray(gray);
            writeLineHeight((byte)lineHeight);
            writeDoubleSize(doubleWidth, doubleHeight);
            writeBold(bold);
            writeUnderline(underLine);

            //文字具体内容
            byte[] textb = value.getBytes("GBK");
            writeBytes(textb);

            if(newLine) {
                textb = "\n".getBytes("GBK");
                // A missing GBK charset or a write failure lands in the catch, and the length
                // below is still recorded for whatever bytes were written.
                writeBytes(textb);
            }
        } catch (IOException e) {
        }

        // Example: if out held 40 bytes before this call and 95 after, 55 is added and lastPackEnd
        // becomes 95.
        int len = out.size() - lastPackEnd;
        packLens.add(len);
        lastPackEnd = out.size();
    }

    private void emitText(String value, boolean smallSize, boolean bold, boolean underLine, Align align,
                          int lineHeight, int letterSpace, int marginLeft, boolean doubleWidth, boolean doubleHeight, int gray) {
        emitText(value, smallSize, bold, underLine, align, lineHeight, letterSpace, marginLeft, doubleWidth, doubleHeight, gray, true);
    }

    private void writeSmallSize(boolean smallSize) throws IOException {
        // Both branches write the command, so the size is always set explicitly.
        if(smallSize)
            out.write(new byte[]{0x1B, 0x4D, 0x01});  //小号字体
        else
            out.write(new byte[]{0x1B, 0x4D, 0x00});  //标准字体
    }

    private void writeBold(boolean bold) throws IOException {
        // Nothing is written when bold is false.
        if(bold) {
            out.write(new byte[]{0x1B, 0x45, 0x01});  //加粗输出
        }
    }

    private void writeAlign(Align align) throws IOException {
        //对齐方式
        switch(align) {
            // Last byte 0, 2 and 1 select left, right and centre as the inline comments say; the
            // default branch writes nothing.
            case left:   out.write(new byte[]{0x1B, 0x61, 0x00});  //Align left
                break;
            case right:  out.write(new byte[]{0x1B, 0x61, 0x02});  //Align right
                break;
            case center: out.write(new byte[]{0x1B, 0x61, 0x01});  //Align center
                break;
            default:
        }
    }

    private void writeUnderline(boolean underLine) throws IOException {
        if(underLine) {
            out.write(new byte[]{0x1B, 0x2D, 0x01});  //加下划线输出
        }
    }

    private void writeLineHeight(byte lineHeight) throws IOException {
        //输出行距
        out.write(new byte[]{0x1B,0x33, lineHeight});
    }

    //letterSpace: 文字间距大小
    private void writeLetterSpace(byte letterSpace) throws IOException {
        out.write(new byte[]{0x1B, 0x20, letterSpace});  //字符间距
    }

    private void writeMarginLeft(int marginLeft) throws IOException {
        // The margin goes out as two bytes, low byte first: 300 gives 44 then 1, since 300 = 1 *
        // 256 + 44.
        out.write(new byte[]{0x1D, 0x4C, (byte)(marginLeft%256), (byte)(marginLeft/256)});  //左边界
    }

    private void writeDoubleSize(boolean doubleWidth, boolean doubleHeight) throws IOException {
        // The four branches cover every combination of the two flags, so one size command is
        // always written.
        if(doubleWidth && doubleHeight) //都倍大
            out.write(new byte[]{0x1D, 0x21, 0x11});  //纵/横向字体放大2倍
        else if(!doubleWidth && !doubleHeight) //都正常大小
            out.write(new byte[]{0x1D, 0x21, 0x00});
        else if(doubleWidth && !doubleHeight) //倍宽
            out.write(new byte[]{0x1D, 0x21, 0x10});
        else if(!doubleWidth && doubleHeight) //倍高
            out.write(new byte[]{0x1D, 0x21, 0x01});
    }

    private void writeGray(int gray) throws IOException {
        // Gray values outside 1 to 4 write no command at all, leaving the printer's current
        // setting.
        if(gray >= 1 && gray <= 4)
            out.write(new byte[]{0x1F, 0x29, (byte)gray});
    }

    private void writeBytes(byte[] textb) throws IOException {
        if(textb == null)
            return;
        // Writes the bytes with no length prefix or terminator; pieces are told apart only through
        // packLens.
        out.write(textb);
    }

    public byte[] build() {
        // Returns a copy of everything written so far without resetting it, so repeated calls
        // return growing results.
        return this.out.toByteArray();
    }
}
