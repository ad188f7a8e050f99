/*
 * Renders mixed text and images into one bitmap 384 pixels wide for printing. Each addText call
 * lays text out with StaticLayout, and each addBitmap call aligns and shrinks an image. Both are
 * queued as PrintItem entries in containers. build measures the total height, creates one white
 * RGB_565 bitmap and draws the entries top to bottom, moving the canvas down after each one. The
 * default typeface and text size are builder-wide state read by the shorter addText overloads, and
 * reset empties the queue so the builder can be reused.
 */
package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import com.dralero.dev.printer.PrinterDataParams.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印信息构建（多内容）
 */
public class PrinterDataAdvBuilder {
	/**
	 * Width in pixels of every text layout and of the final bitmap: text wraps at it, and images
	 * are padded or scaled to it.
	 */
	private static final int MAX_WIDTH = 384;
	/**
	 * Opaque white, used to clear each new canvas so areas left unpainted print blank.
	 */
	private static final int RGB_WHITE = 0xFFFFFFFF;

	private List<PrintItem> containers;

	private Typeface mDefaultTypeFace;
	/**
	 * Only addText(CharSequence) reads this; the other overloads take the size from their argument
	 * or from their params.
	 */
	private float mDefaultTextSize = 24;//默认字体大小

	public PrinterDataAdvBuilder() {
		containers = new ArrayList<PrintItem>();
	}

	public void reset() {
		containers.clear();
	}

	/**
	 * 添加文本内容
	 * 
	 * @param data
	 *            文本内容
	 */
	public void addText(CharSequence data) {
		addText(data, mDefaultTextSize, null);
	}

	/**
	 * 添加文本内容
	 *
	 * @param data 文本内容
	 * @param size 文本大小
	 *            设置字体尺寸，单位：px
	 */
	public void addText(CharSequence data,float size){
		addText(data,size,null);
	}

	/**
	 * 添加文本信息
	 * 
	 * @param data
	 *            文本内容
	 * @param p
	 *            打印参数
	 */
	public void addText(CharSequence data, PrinterDataParams p) {
		addText(data, p, null);
	}

	/**
	 * 添加文本内容
	 * 
	 * @param data
	 *            文本内容
	 */
	public void addText(CharSequence data, float size,Typeface typeface) {
		PrinterDataParams params = new PrinterDataParams();
		params.setTextSize(size);
		addText(data, params, typeface);
	}

	public void addText(CharSequence data, PrinterDataParams params,
						Typeface typeface) {
		TextPaint textPaint = new TextPaint();
		// The font size is multiplied by yScale and the horizontal scale is divided by it, so
		// glyph width ends up scaled by xScale alone. For example, size 24 with double height only
		// gives paint size 48 and scaleX 0.5: glyphs twice as tall, same width.
		textPaint.setTextSize(params.getTextSize() * params.getYScale());
		textPaint.setTextScaleX(params.getXScale() / params.getYScale());

		textPaint.setFakeBoldText(params.isBold());
		textPaint.setUnderlineText(params.isUnderLine());
		textPaint.setStrikeThruText(params.isStrikeThruText());

		if (params.isItalic()) {// 斜体
			textPaint.setTextSkewX(-0.5f);
		}

		// An explicit typeface wins over the builder default; if both are null, the paint keeps
		// its own default typeface.
		if (typeface == null) {// 默认字体设置
			typeface = mDefaultTypeFace;
		}

		if (typeface != null) {
			textPaint.setTypeface(typeface);
		}

		StaticLayout layout = null;

		if (!params.isTruncate()) {// 不截断
			// Wraps at 384 px into as many lines as needed, using spacing multiplier 1.0 plus
			// lineSpace pixels of extra spacing.
			layout = new StaticLayout(data, 0, data.length(), textPaint,
					MAX_WIDTH, getAlign(params.getAlign()), 1.0f,
					params.getLineSpace(), false);
		} else {// 截断
			// This constructor takes a maximum line count as its last argument, and 1 limits the
			// layout to a single line.
			layout = new StaticLayout(data, 0, data.length(), textPaint,
					MAX_WIDTH, getAlign(params.getAlign()),
					TextDirectionHeuristics.FIRSTSTRONG_LTR, 1.0f,
					params.getLineSpace(), false, null, 0, 1);
		}

		// Draws the layout into its own bitmap, then scales it by -1,-1, which turns it 180
		// degrees. The flipped bitmap is queued with the params, so margin and line space still
		// apply in build.
		if (params.isUpsetDown()) {// 倒置
			Bitmap out = Bitmap.createBitmap(MAX_WIDTH, layout.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas c = new Canvas(out);
			c.drawColor(RGB_WHITE);
			layout.draw(c);

			Matrix m = new Matrix();
			m.postScale(-1, -1);
			Bitmap flipped = Bitmap.createBitmap(out, 0, 0, MAX_WIDTH,
					layout.getHeight(), m, true);

			containers.add(new PrintItem(flipped, params));
		} else {
			containers.add(new PrintItem(layout, params));
		}
	}

	/**
	 * 添加图片
	 * 
	 * @param bmp
	 *            Bitmap类型，宽度超过384时按比例缩小
	 */
	public void addBitmap(Bitmap bmp) {
		addBitmap(bmp, Align.left);
	}

	/**
	 * 添加图片
	 * 
	 * @param bmp
	 *            Bitmap类型，宽度超过384时按比例缩小
	 * 
	 * @param align
	 *            图片位置
	 */
	public void addBitmap(Bitmap bmp, Align align) {
		// A narrow image is padded to 384 first, while a wide one passes through align unchanged
		// and is then shrunk. Items are queued with null params, so build adds no margin or line
		// space for them.
		bmp = align(bmp, align);
		bmp = zoomImage(bmp);
		containers.add(new PrintItem(bmp, null));
	}

	/**
	 * 图片对齐处理
	 * 
	 * @param bmp
	 * @param align
	 * @return
	 */
	private Bitmap align(Bitmap bmp, Align align) {
		// An image at least as wide as the page has no room to shift. Left alignment needs no
		// padding because build draws images at x = 0.
		if (bmp.getWidth() >= MAX_WIDTH)// 如果宽度大于或者等于最大宽度，则不进行对齐处理
			return bmp;
		if (align == Align.left)
			return bmp;

		int oWidth = bmp.getWidth();
		int oHeight = bmp.getHeight();

		Bitmap container = Bitmap.createBitmap(MAX_WIDTH, oHeight,
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(container);
		c.drawColor(RGB_WHITE);

		if (align == Align.center) {
			// For a 200-px-wide image, centring draws at x = (384-200)/2 = 92. The else branch
			// handles right alignment and draws at x = 184.
			c.drawBitmap(bmp, (MAX_WIDTH - oWidth) / 2, 0, null);
		} else {
			c.drawBitmap(bmp, MAX_WIDTH - oWidth, 0, null);
		}
		return container;
	}

	/**
	 * Images narrower than 384 are returned as they are, and exactly 384 yields a ratio-1 copy.
	 * Wider images shrink on both axes by 384/width, so 768x200 becomes 384x100.
	 */
	private static Bitmap zoomImage(Bitmap srcImage) {
		float ratio = 0;
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();

		if (width < MAX_WIDTH) {
			return srcImage;
		}

		if (width > MAX_WIDTH) {
			ratio = (float) MAX_WIDTH / width;// 缩小比例
		} else {
			ratio = 1;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);

		return Bitmap.createBitmap(srcImage, 0, 0,
				srcImage.getWidth(), srcImage.getHeight(), matrix, true);
	}

	private Alignment getAlign(Align align) {
		Alignment txtAlign = null;// 对齐方式
		switch (align) {
		case left:
			txtAlign = Alignment.ALIGN_LEFT;
			break;
		case center:
			txtAlign = Alignment.ALIGN_CENTER;
			break;
		case right:
			txtAlign = Alignment.ALIGN_RIGHT;
			break;
		default:
			txtAlign = Alignment.ALIGN_NORMAL;
			break;
		}
		return txtAlign;
	}

	/**
	 * 获取最终打印的图片
	 * 
	 * @return 所有打印项组合成一张大的图片
	 */
	public Bitmap build() {
		// The output bitmap has a fixed size, so the total height must be computed before anything
		// is drawn.
		int height = measureHeight();
		Bitmap out = Bitmap.createBitmap(MAX_WIDTH, height,
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(out);// 新建一张画布，在这个画布上面组合所有打印内容

		c.drawColor(RGB_WHITE);// 画布颜色
		Object b = null;
		int h = 0;
		for (PrintItem a : containers) {
			b = a.obj;

			// The margin shift applies only to items with params, meaning text, and is undone
			// after drawing so the next item starts at x = 0.
			if (a.params != null) {// 设置边距
				c.translate(a.params.getMarginLeft(), 0);
			}

			if (b instanceof StaticLayout) {
				((StaticLayout) b).draw(c);
				h = ((StaticLayout) b).getHeight();
			} else if (b instanceof Bitmap) {
				c.drawBitmap(((Bitmap) b), 0, 0, null);
				h = ((Bitmap) b).getHeight();
			}

			// Text advances by its height plus lineSpace, and a bitmap by its height alone. The 4
			// pixels that measureHeight adds per bitmap therefore stay blank at the bottom.
			if (a.params != null) {
				h += a.params.getLineSpace();
				c.translate(-a.params.getMarginLeft(), 0);// 移动位置
			}

			// 偏移位置
			c.translate(0, h);
		}
		return out;
	}

	/**
	 * 获取最终组合图片的高度
	 * 
	 * @return 高度
	 */
	private int measureHeight() {
		Object b = null;
		int height = 0;

		for (PrintItem a : containers) {
			b = a.obj;

			if (b instanceof StaticLayout) {
				height += ((StaticLayout) b).getHeight();
			} else if (b instanceof Bitmap) {
				// Each bitmap reserves 4 extra pixels. For example, two 100-px images and one
				// 30-px text with lineSpace 5 give 104 + 104 + 35 = 243.
				height += ((Bitmap) b).getHeight() + 4;
			}

			if (a.params != null) {
				height += a.params.getLineSpace();
			}
		}

		System.out.println("advance print bmp generated. Height = " + height);

		return height;
	}

	/**
	 * 设置默认字体
	 * 
	 * @param typeface
	 */
	public void setDefaultTypeface(Typeface typeface) {
		mDefaultTypeFace = typeface;
	}

	/**
	 * 设置默认字体大小，单位：px
	 * 
	 * @param size
	 */
	public void setDefaultTextSize(float size) {
		mDefaultTextSize = size;
	}

	/**
	 * 打印项对象封装
	 */
	private final static class PrintItem {

		/**
		 * build and measureHeight handle only StaticLayout and Bitmap; any other type is skipped.
		 */
		Object obj;// 打印项,StaticLayout,Bitmap类型
		PrinterDataParams params;// 打印参数

		PrintItem(Object o, PrinterDataParams p) {
			this.obj = o;
			this.params = p;
		}
	}
}
