/*
 * Carries the formatting options read by both printer builders. PrinterDataBuilder uses small
 * size, line height, letter space, double width/height and gray, plus bold, underline, alignment
 * and margin. PrinterDataAdvBuilder uses text size, scales, line space, italic, strike-through,
 * upside-down and truncate, plus those same four shared options. Setters store values without
 * range checks, and the two double-size setters also rewrite the matching scale.
 */
package com.dralero.dev.printer;

/**
 * 打印参数
 */
public class PrinterDataParams implements Cloneable {

	public enum Align {
		left, right, center
	}

	private boolean smallSize = false;// 小字号
	private boolean bold = false;// 粗体
	private boolean underLine = false;// 下划线
	private boolean doubleWidth = false;// 倍宽
	private boolean doubleHeight = false;// 倍高

	/**
	 * Only 1 to 4 produce a density command; any other value leaves the printer's setting
	 * unchanged.
	 */
	private int gray = 1;// 灰阶（1-4）
	private Align align = Align.left;// 对齐方式
	/**
	 * Sent as a single command byte, so only 0 to 255 survive intact.
	 */
	private int lineHeight = 28;// 行高
	private int letterSpace = 0;// 字间距
	private int marginLeft = 0;// 边距
	/**
	 * Pixels added below each text item in the bitmap builder, and also extra spacing between
	 * wrapped lines.
	 */
	private int lineSpace = 0;// 行间距
	private float xScale = 1.0f;// 文本水平缩放
	private float yScale = 1.0f;// 文本垂直缩放

	/**
	 * When true, the bitmap builder lays the text out as at most one line.
	 */
	private boolean truncate = false;// 多余文本截断处理，复杂图文打印使用

	private float textSize = 24; // 文本大小:px
	private boolean isItalic = false;// 是否斜体,复杂图文打印使用
	private boolean isUpsetDown = false;// 是否翻转，复杂图文打印使用
	private boolean isStrikeThruText = false;// 是否删除线，复杂图文打印使用

	public boolean isSmallSize() {
		return smallSize;
	}

	public void setSmallSize(boolean smallSize) {
		this.smallSize = smallSize;
	}

	public boolean isUpsetDown() {
		return isUpsetDown;
	}

	public void setUpsetDown(boolean isUpsetDown) {
		this.isUpsetDown = isUpsetDown;
	}

	public boolean isStrikeThruText() {
		return isStrikeThruText;
	}

	public void setStrikeThruText(boolean isStrikeThruText) {
		this.isStrikeThruText = isStrikeThruText;
	}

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
		// Sets xScale to 2 or back to 1, overwriting any earlier setXScale; whichever of the two
		// is called last wins.
		this.xScale = doubleWidth ? 2.0f : 1.0f;
	}

	public boolean isDoubleHeight() {
		return doubleHeight;
	}

	public void setDoubleHeight(boolean doubleHeight) {
		this.doubleHeight = doubleHeight;
		// Likewise sets yScale, which also multiplies the rendered text size.
		this.yScale = doubleHeight ? 2.0f : 1.0f;
	}

	public int getGray() {
		return gray;
	}

	public void setGray(int gray) {
		this.gray = gray;
	}

	public boolean isItalic() {
		return isItalic;
	}

	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public float getXScale() {
		return xScale;
	}

	public void setXScale(float xScale) {
		// Changes only the scale, so doubleWidth, which PrinterDataBuilder reads, keeps its old
		// value.
		this.xScale = xScale;
	}

	public float getYScale() {
		return yScale;
	}

	public void setYScale(float yScale) {
		this.yScale = yScale;
	}

	public boolean isTruncate() {
		return truncate;
	}

	public void setTruncate(boolean trunc) {
		this.truncate = trunc;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a field-by-field copy; every field is a primitive or an enum, so the
		// copy shares no mutable state.
		return super.clone();
	}
}
