/*
 * Renders a receipt as one bitmap, for printing as an image. Each addText or addBitmap call turns
 * its input into one or more Segment rows: text becomes a StaticLayout, or is drawn into a Bitmap
 * when it must be flipped or get a dashed strike-through, and images are padded for alignment and
 * shrunk to maxWidth. build() then calls measureHeight to size a white canvas maxWidth wide and
 * draws the segments top to bottom, applying each segment's left margin and line space. The
 * segment list persists across build() calls until reset(), and maxWidth and the default font
 * apply only to rows added after they are set.
 */
package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印小票高级构建器
 * <p/>
 * 基本原理：
 * <p/>
 * 1、依次构建每一行文字/图片，记录每一行的内容(StaticLayout/Bitmap)、参数Params
 * 2、构建Bitmap
 * 2.1、计算所有行的高度,用于设置Bitmap以及Draw对象的高度
 * 2.2、依次绘制每一行数据(应用左边距、行间距)
 * 2.3、返回生成完成的小票
 */
public class PrinterDataAdvBuilder {
    private List<Segment> segments;//记录每次添加的小票的每一行(每行可能是文字，也可能是图片)

    private int maxWidth = 384; //最大打印内容宽度.默认384

    /**
     * Null until setDefaultTypeface is called; while null, TextPaint keeps its own default font.
     */
    private Typeface defaultTypeface;
    private float defaultTextSize = 24;

    /**
     * One receipt row; params is null for rows added with addBitmap, so build and measureHeight
     * skip margin and line space for them.
     */
    private static final class Segment {
        Object content;  //小票的某一行内容：文字->StaticLayout;图片->Bitmap;
        PrinterDataParams params;

        Segment(Object content, PrinterDataParams params) {
            this.content = content;
            this.params = params;
        }
    }

    public PrinterDataAdvBuilder() {
        segments = new ArrayList<Segment>();
    }

    /**
     * 设置打印最大宽度。
     *
     * @param maxWidth
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * 重置构建器
     */
    public void reset() {
        // Only drops the queued rows; maxWidth and the default text size and typeface stay as set.
        segments.clear();
    }

    /**
     * 添加一行文字
     *
     * @param text
     */
    public void addText(CharSequence text) {
        // Passing null here still ends up using defaultTypeface, because the five-argument addText
        // replaces a null typeface with it.
        addText(text, defaultTextSize, null);
    }

    /**
     * 添加一行文字
     *
     * @param text
     * @param textSize
     */
    public void addText(CharSequence text, float textSize) {
        addText(text, textSize, defaultTypeface);
    }

    /**
     * 添加一行文字
     *
     * @param text
     * @param params
     */
    public void addText(CharSequence text, PrinterDataParams params) {
        addText(text, params, defaultTypeface);
    }

    /**
     * 添加一行文字
     *
     * @param text
     * @param textSize
     * @param typeface we can use typeface of zhengxiang be like this: Typeface.createFromFile("/mnt/sdcard/fzzxhk.ttf");
     */
    public void addText(CharSequence text, float textSize, Typeface typeface) {
        // Every other setting keeps the PrinterDataParams defaults (left align, no scaling, no
        // line space).
        PrinterDataParams params = new PrinterDataParams();
        params.setTextSize(textSize);
        addText(text, params, typeface);
    }

    /**
     * 添加一行文字
     *
     * @param text
     * @param params
     * @param typeface we can use typeface of zhengxiang be like this: Typeface.createFromFile("/mnt/sdcard/fzzxhk.ttf");
     */
    public void addText(CharSequence text, PrinterDataParams params, Typeface typeface) {
        TextPaint p = new TextPaint();
        // Height scaling goes into the font size and width scaling into scaleX relative to it.
        // With textSize 24: double width only gives size 24 and scaleX 2; double height only gives
        // size 48 and scaleX 0.5, so glyph width stays as at 24; both give size 48 and scaleX 1.
        p.setTextSize(params.getTextSize() * params.getYScale());
        p.setTextScaleX(params.getXScale() / params.getYScale());
        p.setFakeBoldText(params.isBold());
        p.setUnderlineText(params.isUnderLine());
        // With a dashed strike-through requested, the solid one is left off; layoutText draws the
        // dashes itself.
        if (!params.isDottedlineStrikeThruText())
            p.setStrikeThruText(params.isStrikeThruText());
        // A negative skew slants the glyphs to give an italic look.
        if (params.isItalic())
            p.setTextSkewX(-0.5f);

        if (typeface == null) {
            typeface = defaultTypeface;
        }

        if (typeface != null)
            p.setTypeface(typeface);

        // && binds tighter than ||, so this is (text wider than maxWidth and zero-width break off)
        // or truncate. Such text is cut into lines by hand; otherwise StaticLayout does its own
        // wrapping in the else branch.
        if (!(p.measureText(text, 0, text.length()) <= maxWidth) && !params.isZoreWidthBreak() || params.isTruncate()) {
            //put as much as we can in each line(line's width should not exceed maxWidth),
            char[] textArray = text.toString().toCharArray();
            float len = 0;
            float charLen = 0;
            StringBuffer textTemp = new StringBuffer();

            //逐个字符计算添加(每个字符查看打印请求的线条是否足够)，当长度不超时，添加到文本类型数据列表；当添加字符长度超时，将这些字符生成layout：
            for (int i = 0; i < textArray.length; i++) {
                charLen = p.measureText(textArray, i, 1);//获取单个字符的字体模板线条消耗

                if (len + charLen <= maxWidth) {
                    len += charLen;
                    textTemp.append(textArray[i]);
                } else {
                    //add one line of text to segments
                    layoutText(textTemp.toString(), params, p);
                    textTemp = new StringBuffer();
                    //新的一行从0宽度开始
                    len = 0;

                    // Without truncation the character that overflowed starts the next line; with
                    // truncation the rest of the text is dropped after the first full line.
                    if (!params.isTruncate()) {
                        len += charLen;
                        textTemp.append(textArray[i]);
                    } else
                        break;
                }
            }

            // Emits the last partial line, or the whole text when truncation was set and it fit.
            if (textTemp.length() > 0) {
                //add others to list
                layoutText(textTemp.toString(), params, p);
            }
        } else {
            //文字宽度不超出或允许整段换行，直接构造一段layout
            layoutText(text, params, p);
        }
    }

    /**
     * Each call adds exactly one segment. The layout is maxWidth wide with lineSpace added between
     * its own lines; build and measureHeight add lineSpace again after the segment.
     */
    private void layoutText(CharSequence text, PrinterDataParams params, TextPaint p) {
        StaticLayout layout = new StaticLayout(text, 0, text.length(), p, maxWidth,
                toLayoutAlignment(params.getAlign()), 1f, params.getLineSpace(), false);

        // Plain text stays a StaticLayout and is drawn only in build; flipped or dashed text has
        // to be rasterised now so it can be transformed or drawn over.
        if (!params.isUpsetDown() && !params.isDottedlineStrikeThruText()) {
            segments.add(new Segment(layout, params));
        } else {
            // White RGB_565 background matches the receipt canvas in build, so the rasterised row
            // blends in.
            Bitmap bmp = Bitmap.createBitmap(maxWidth, layout.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);
            layout.draw(c);

            if (params.isDottedlineStrikeThruText()) {
                Path path = new Path();
                for (int i = 0; i < layout.getLineCount(); i++) {
                    // The dash runs through the vertical middle of each layout line, from x 0
                    // across that line's measured width.
                    int y = (layout.getLineTop(i) + layout.getLineBottom(i)) / 2;
                    path.moveTo(0, y);
                    path.lineTo(layout.getLineWidth(i), y);
                }
                float[] intervals = new float[]{15.0f, 5.0f};//画短线段长度，空白段长度
                float phase = 0.0f;//虚线横向坐标起始偏移量
                DashPathEffect effect = new DashPathEffect(intervals, phase);

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(Color.BLACK);
                paint.setPathEffect(effect);
                c.drawPath(path, paint);
            }

            // An identity matrix just copies the bitmap; with upside-down set, scale(1, -1)
            // mirrors it vertically, and createBitmap moves the result back to the origin.
            Matrix m = new Matrix();
            if (params.isUpsetDown())
                m.postScale(1, -1);
            Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, maxWidth, layout.getHeight(), m, true);
            segments.add(new Segment(bmp2, params));
        }
    }

    /**
     * 添加图片
     *
     * @param bmp
     */
    public void addBitmap(Bitmap bmp) {
        // Left alignment leaves the image as is apart from scaling.
        addBitmap(bmp, PrinterDataParams.Align.left);
    }

    /**
     * 添加图片
     *
     * @param bmp
     * @param align
     */
    public void addBitmap(Bitmap bmp, PrinterDataParams.Align align) {
        // Aligning first pads a narrow image out to maxWidth; scaleBitmap then shrinks only images
        // that were wider than maxWidth, and a padded one, now exactly maxWidth, is copied at
        // scale 1.
        bmp = alignBitmap(bmp, align);
        bmp = scaleBitmap(bmp);
        segments.add(new Segment(bmp, null));
    }

    /**
     * 根据对齐方式定制Bitmap
     *
     * @param bmp
     * @param align
     * @return
     */
    private Bitmap alignBitmap(Bitmap bmp, PrinterDataParams.Align align) {
        // Images already at least maxWidth wide, or left aligned, need no padding.
        if (bmp.getWidth() >= maxWidth)
            return bmp;
        if (align == PrinterDataParams.Align.left)
            return bmp;

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth = maxWidth;
        Bitmap newBmp = Bitmap.createBitmap(newWidth, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(newBmp);
        c.drawColor(Color.WHITE);
        if (align == PrinterDataParams.Align.center) {
            // Example: a 200-pixel image with maxWidth 384 is drawn at x 92 when centred, and at x
            // 184 in the right-aligned branch below.
            c.drawBitmap(bmp, (newWidth - width) / 2, 0, null);//向右移动一半的空白距离距离
        } else {
            c.drawBitmap(bmp, newWidth - width, 0, null);//向右移动空白距离
        }
        return newBmp;
    }

    /**
     * 缩放图片
     * 宽度超出最大宽度时按比例缩小，保持纵/横比例
     *
     * @param bmp
     * @return
     */
    private Bitmap scaleBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Narrower images pass through untouched; an image of exactly maxWidth is still copied,
        // with sx left at 1.
        if (width < maxWidth)
            return bmp;

        Matrix m = new Matrix();
        float sx = 1f;
        // Same factor on both axes keeps the aspect ratio, e.g. 768 by 200 at maxWidth 384 gives
        // sx 0.5 and 384 by 100.
        if (width > maxWidth)
            sx = (float) maxWidth / width;
        m.postScale(sx, sx);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
    }

    /**
     * 将类型转换成排列方式
     *
     * @param align
     * @return
     */
    private Layout.Alignment toLayoutAlignment(PrinterDataParams.Align align) {
        Layout.Alignment a;
        // All three Align values are mapped; a null align throws NullPointerException at the
        // switch.
        switch (align) {
            case left:
                a = Layout.Alignment.ALIGN_LEFT;
                break;
            case right:
                a = Layout.Alignment.ALIGN_RIGHT;
                break;
            case center:
                a = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                a = Layout.Alignment.ALIGN_NORMAL;
        }
        return a;
    }

    /**
     * 创建小票
     *
     * @return
     */
    public Bitmap build() {
        // Returns null rather than an empty bitmap when nothing was added.
        if (segments.size() == 0) {
            return null;
        }

        // The height must be known before the bitmap is created, because a Bitmap cannot grow
        // afterwards.
        int h = measureHeight();
        Bitmap bmp = Bitmap.createBitmap(maxWidth, h, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);

        int advance = 0; //记录每一行数据的高度差值
        for (Segment segment : segments) {
            Object content = segment.content;

            //应用参数
            if (segment.params != null) {
                // The margin shift is undone after drawing, so it applies to this segment only;
                // content pushed past maxWidth is clipped by the bitmap edge.
                c.translate(segment.params.getMarginLeft(), 0);
            }

            if (content instanceof StaticLayout) {
                ((StaticLayout) content).draw(c);
                advance = ((StaticLayout) content).getHeight(); //记录每一行文本的差值
            } else if (content instanceof Bitmap) {
                c.drawBitmap((Bitmap) content, 0, 0, null);
                advance = ((Bitmap) content).getHeight(); //记录每一行图片的差值
            }

            if (segment.params != null) {
                advance += segment.params.getLineSpace();
                c.translate(-segment.params.getMarginLeft(), 0);
            }

            // Moves the origin down by this segment's height plus its line space so the next
            // segment starts below it.
            c.translate(0, advance);
        }

        return bmp;
    }

    /**
     * 计算生成小票总高度。我们是按照每一行生成图片，然后将每一行的图片按照先后顺序组合在一起。
     * StaticLayout, 单行高度相对都是一致的，图片则参差不齐。
     *
     * @return
     */
    private int measureHeight() {
        // Adds the same heights and line spaces that build advances by, plus 4 pixels for each
        // bitmap row that build does not advance by, which leaves blank space at the bottom of the
        // receipt.
        int h = 0;

        for (Segment segment : segments) {
            Object content = segment.content;

            if (content instanceof StaticLayout) {
                h += ((StaticLayout) content).getHeight(); //每一行的高度不是固定的吗？ 有的行可能会因为字体问题导致整行高度变化？
            } else if (content instanceof Bitmap) {
                h += ((Bitmap) content).getHeight() + 4;
            }
            if (segment.params != null) {
                h += segment.params.getLineSpace();
            }
        }

        // Writes the computed height to standard output on every build.
        System.out.println("advance print bmp generated. Height = " + h);
        return h;
    }

    /**
     * 设置默认的TypeFace
     *
     * @param typeface
     */
    public void setDefaultTypeface(Typeface typeface) {
        // Affects only later addText calls; rows already added keep the font they were laid out
        // with.
        this.defaultTypeface = typeface;
    }

    /**
     * 设置默认的文字尺寸
     *
     * @param size
     */
    public void setDefaultTextSize(float size) {
        // Used only by the single-argument addText; the other overloads take their size from their
        // own arguments.
        this.defaultTextSize = size;
    }

}
