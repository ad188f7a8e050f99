/*
 * Holds the formatting options for one printed item and is read by both builders.
 * PrinterDataBuilder uses the size, bold, underline, align, line height, letter space, margin,
 * double size and gray fields to choose printer commands, while PrinterDataAdvBuilder uses text
 * size, the x and y scales, line space, truncation, italic, flips and strike-through options to
 * draw text. setDoubleWidth and setDoubleHeight also set xScale and yScale, which keeps the two
 * flag fields in step with the scale fields.
 */
package com.dralero.dev.printer;

/**
 * 打印参数
 */
public class PrinterDataParams implements Cloneable {
    private boolean smallSize = false;
    private boolean bold = false;
    private boolean underLine = false;
    private boolean doubleWidth = false;
    private boolean doubleHeight = false;
    private int gray = 1; //灰度，1-4
    private Align align = Align.left;
    /**
     * Sent by PrinterDataBuilder as the line-height command value; PrinterDataAdvBuilder uses
     * lineSpace instead.
     */
    private int lineHeight = 28;
    private int letterSpace = 0;
    private int marginLeft = 0;
    /**
     * Extra pixels added by PrinterDataAdvBuilder between lines inside a text segment and after
     * each segment.
     */
    private int lineSpace = 0;
    /**
     * PrinterDataAdvBuilder turns the two scales into the text size and horizontal scale of its
     * TextPaint.
     */
    private float xScale = 1f;
    private float yScale = 1f;
    /**
     * When true, PrinterDataAdvBuilder always splits by hand and keeps only the first line that
     * fits maxWidth.
     */
    private boolean truncate = false;
    /**
     * 是否0宽度时也允许换行
     * 此参数仅当truncate=false有效
     */
    private boolean zoreWidthBreak = false;
    /**
     * Only PrinterDataAdvBuilder reads this; PrinterDataBuilder sizes text through smallSize and
     * the double-size flags.
     */
    private float textSize = 24;

    private boolean italic = false;
    private boolean upsetDown = false;
    private boolean strikeThruText = false;
    /**
     * Also reachable directly as a public field, so it can change without going through the
     * setter.
     */
    public boolean dottedlineStrikeThruText = false;

    public boolean isSmallSize() {
        return smallSize;
    }

    public void setSmallSize(boolean smallSize) {
        this.smallSize = smallSize;
    }

    public boolean isUpsetDown() {
        return upsetDown;
    }

    public void setUpsetDown(boolean upsetDown) {
        this.upsetDown = upsetDown;
    }

    public boolean isDottedlineStrikeThruText() {
        return dottedlineStrikeThruText;
    }

    public void setDottedlineStrikeThruText(boolean dottedlineStrikeThruText) {
        this.dottedlineStrikeThruText = dottedlineStrikeThruText;
    }

    public boolean isZoreWidthBreak() {
        return zoreWidthBreak;
    }

    public void setZoreWidthBreak(boolean zoreWidthBreak) {
        this.zoreWidthBreak = zoreWidthBreak;
    }

    /**
     * 删除线
     */

    public boolean isStrikeThruText() {
        return strikeThruText;
    }

    public void setStrikeThruText(boolean strikeThruText) {
        this.strikeThruText = strikeThruText;
    }

    /**
     * 字体大小
     * @return
     */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public Align getAlign() {
        return align;
    }

    public void setAlign(Align align) {
        this.align = align;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getLetterSpace() {
        return letterSpace;
    }

    public void setLetterSpace(int letterSpace) {
        this.letterSpace = letterSpace;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
        // Overwrites xScale, so setXScale called earlier is lost, and setDoubleWidth(false) resets
        // the scale to 1.
        xScale = doubleWidth ? 2 : 1;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
        // Overwrites yScale in the same way, so call setYScale after this to keep a custom height.
        yScale = doubleHeight ? 2 : 1;
    }

    public int getGray() {
        return gray;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /**
     * 行间距
     * @return
     */
    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    /**
     * x轴的缩放比例
     * 此设置影响字体的宽度（影响所有字符宽度）
     * @return
     */
    public float getXScale() {
        return xScale;
    }

    /**
     * Does not change doubleWidth, so PrinterDataBuilder, which reads only the flag, ignores this
     * value.
     */
    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    /**
     * y轴的缩放比例
     * 此设置影响字体的高度
     * @return
     */
    public float getYScale() {
        return yScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    /**
     * 是否截断显示
     * 如果为真，当打印宽度不够，那么舍弃后面的文字
     * @return
     */
    public boolean isTruncate() {
        return truncate;
    }

    public void setTruncate(boolean truncate) {
        this.truncate = truncate;
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        // A shallow copy is enough because every field is a primitive or an enum constant, so the
        // copy can be changed without affecting the original.
        return super.clone();
    }

    /**
     * Mapped to printer alignment bytes by PrinterDataBuilder and to Layout.Alignment by
     * PrinterDataAdvBuilder.
     */
    public static enum Align {
      left,
      right,
      center;
    }

}
