/*
 * Describes one line of printer output and carries it across a Binder boundary as a Parcelable.
 * dataType picks which of five kinds of content the line holds and also decides which fields go
 * into the parcel. align, text and appendData always travel. Text styling, barcode size, QR size,
 * bitmap with image size, or feed count travel only for the matching type. Fields that do not
 * travel keep the receiver's field initializers, so a sender must set dataType and fill that
 * type's fields before parceling.
 */
package com.dralero.smartpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打印机操作参数,用于构造打印机每一行的打印参数信息.包括对齐方式,当前行文本的字体大小,粗细等.
 */
public class PrinterParams implements Parcelable {

    // 本次需要打印内容的类型.
    public enum DATATYPE {TEXT, FEED_LINE, BARCODE, QRCODE, IMAGE}

    // 对齐枚举,左对齐,居中对齐以及右对齐.
    public enum ALIGN {LEFT, CENTER, RIGHT, OTHER}

    // typeface setting.
    public enum TYPEFACE {DEFAULT, MSYH, KAITI, SIMSUN, FANGSONG, ROBOTOLIGHT}

    // 对齐方式,默认为左对齐
    private ALIGN align = ALIGN.LEFT;
    // 数据的类型,默认为字符串
    private DATATYPE dataType = DATATYPE.TEXT;
    // typeface params.
    private TYPEFACE typeface = TYPEFACE.DEFAULT;
    // 待打印的字符串,默认为空
    private String text = "";
    // 字体大小, 默认为24
    private int textSize = 24;
    // 是否斜体,默认为false
    private boolean isItalic = false;
    // 是否上下颠倒,默认为false
    private boolean isUpsetDown = false;
    // 是否删除,默认为false
    private boolean isStrikeThruText = false;
    // 行高,默认为28
    private int lineHeight = 28;
    // 字间距,默认为0
    private int letterSpace = 0;
    // text-indent,默认为0
    private int marginLeft = 0;
    // 行间距,默认为0
    private int lineSpace = 0;
    // 灰度,默认为1
    private int gray = 1;
    // 是否小号字体,默认为false
    private boolean smallSize = false;
    // 是否加粗,默认为false
    private boolean bold = false;
    // 是否下划线,默认为false
    private boolean underLine = false;
    // 倍宽,默认为false
    private boolean doubleWidth = false;
    // 倍高,默认为false
    private boolean doubleHeight = false;
    // barcode params.
    private int barcodeWidth = 200;
    private int barcodeHeight = 50;
    // qrcode parmas
    private int qrcodeWidth = 250;
    // bitmap for printing.
    private Bitmap bitmap;
    // 打印图片的宽度.
    private int imgWidth;
    // 打印图片的高度.
    private int imgHeigth;
    // feedLineNum.
    private int feedlineNum;
    // 扩展字段.
    private byte[] appendData = new byte[3];

    /**
     * Starts as a left-aligned TEXT line at size 24 with line height 28; every other field keeps
     * the initializer shown above it.
     */
    public PrinterParams() {
    }

    /**
     * Reads values back in the order writeToParcel wrote them. dataType comes first because it
     * selects the branch below; if the reader took a different branch than the writer, every later
     * read would come from the wrong position.
     */
    public PrinterParams(Parcel source) {
        dataType = (DATATYPE) source.readValue(DATATYPE.class.getClassLoader());
        align = (ALIGN) source.readValue(ALIGN.class.getClassLoader());
        text = source.readString();
        // Example: a BARCODE instance sent with textSize 30 arrives with textSize 24, because the
        // styling block below is neither written nor read for that type.
        if (dataType == DATATYPE.TEXT) {
            typeface = (TYPEFACE) source.readValue(TYPEFACE.class.getClassLoader());
            textSize = source.readInt();
            lineHeight = source.readInt();
            letterSpace = source.readInt();
            lineSpace = source.readInt();
            gray = source.readInt();
            // Booleans are written with writeValue, so they come back as Boolean objects and the
            // cast unboxes them.
            isItalic = (Boolean) source.readValue(Boolean.class.getClassLoader());
            isUpsetDown = (Boolean) source.readValue(Boolean.class.getClassLoader());
            isStrikeThruText = (Boolean) source.readValue(Boolean.class.getClassLoader());
            smallSize = (Boolean) source.readValue(Boolean.class.getClassLoader());
            bold = (Boolean) source.readValue(Boolean.class.getClassLoader());
            underLine = (Boolean) source.readValue(Boolean.class.getClassLoader());
            doubleWidth = (Boolean) source.readValue(Boolean.class.getClassLoader());
            doubleHeight = (Boolean) source.readValue(Boolean.class.getClassLoader());
            marginLeft = source.readInt();
        } else if (dataType == DATATYPE.BARCODE) {
            barcodeWidth = source.readInt();
            barcodeHeight = source.readInt();
        } else if (dataType == DATATYPE.QRCODE) {
            qrcodeWidth = source.readInt();
        } else if (dataType == DATATYPE.IMAGE) {
            // The bitmap is read through Bitmap's own CREATOR, matching Bitmap.writeToParcel on
            // the writing side, and it precedes the two image dimensions.
            bitmap = Bitmap.CREATOR.createFromParcel(source);
            imgWidth = source.readInt();
            imgHeigth = source.readInt();
        } else if (dataType == DATATYPE.FEED_LINE) {
            feedlineNum = source.readInt();
        }
        // Fills the existing 3-byte array; Parcel.readByteArray throws when the incoming length
        // differs, so the sender's appendData must also be 3 bytes long.
        source.readByteArray(appendData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back; a new field must go
        // in at the same position in both methods.
        dest.writeValue(dataType);
        dest.writeValue(align);
        dest.writeString(text);
        if (dataType == DATATYPE.TEXT) {
            dest.writeValue(typeface);
            dest.writeInt(textSize);
            dest.writeInt(lineHeight);
            dest.writeInt(letterSpace);
            dest.writeInt(lineSpace);
            dest.writeInt(gray);
            dest.writeValue(isItalic);
            dest.writeValue(isUpsetDown);
            dest.writeValue(isStrikeThruText);
            dest.writeValue(smallSize);
            dest.writeValue(bold);
            dest.writeValue(underLine);
            dest.writeValue(doubleWidth);
            dest.writeValue(doubleHeight);
            dest.writeInt(marginLeft);
        } else if (dataType == DATATYPE.BARCODE) {
            dest.writeInt(barcodeWidth);
            dest.writeInt(barcodeHeight);
        } else if (dataType == DATATYPE.QRCODE) {
            dest.writeInt(qrcodeWidth);
        } else if (dataType == DATATYPE.IMAGE) {
            // When dataType is IMAGE, bitmap must be set before parceling, since its own
            // writeToParcel is called here.
            bitmap.writeToParcel(dest, flags);
            dest.writeInt(imgWidth);
            dest.writeInt(imgHeigth);
        } else if (dataType == DATATYPE.FEED_LINE) {
            dest.writeInt(feedlineNum);
        }
        dest.writeByteArray(appendData);
    }

    /**
     * Android creates incoming instances through this static field, which must be named CREATOR;
     * it hands each parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<PrinterParams> CREATOR = new Parcelable.Creator<PrinterParams>() {
        @Override
        public PrinterParams createFromParcel(Parcel source) {
            return new PrinterParams(source);
        }

        @Override
        public PrinterParams[] newArray(int size) {
            return new PrinterParams[size];
        }

    };

    public int getGray() {
        return gray;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    public ALIGN getAlign() {
        return align;
    }

    public void setAlign(ALIGN align) {
        this.align = align;
    }

    public String getText() {
        return text;
    }

    /**
     * Accepts up to 2048 characters: a 2048-character string is stored, while null or a
     * 2049-character string throws IllegalArgumentException and keeps the previous text.
     */
    public void setText(String text) throws Exception {
        if(text == null || text.length() > 2048) {
            throw new IllegalArgumentException("param text is illegal");
        }
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Like the other styling setters, this value reaches the receiver only when dataType is TEXT.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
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

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public boolean isSmallSize() {
        return smallSize;
    }

    public void setSmallSize(boolean smallSize) {
        this.smallSize = smallSize;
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

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public int getBarcodeWidth() {
        return barcodeWidth;
    }

    /**
     * Barcode width and height are parceled only for BARCODE lines, and qrcodeWidth only for
     * QRCODE lines.
     */
    public void setBarcodeWidth(int barcodeWidth) {
        this.barcodeWidth = barcodeWidth;
    }

    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    public void setBarcodeHeight(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    public int getQrcodeWidth() {
        return qrcodeWidth;
    }

    public void setQrcodeWidth(int qrcodeWidth) {
        this.qrcodeWidth = qrcodeWidth;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Only IMAGE lines send the bitmap; for other types it is left out when parceled.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeigth() {
        return imgHeigth;
    }

    public void setImgHeigth(int imgHeigth) {
        this.imgHeigth = imgHeigth;
    }

    public int getFeedlineNum() {
        return feedlineNum;
    }

    /**
     * Sent only for FEED_LINE lines.
     */
    public void setFeedlineNum(int feedlineNum) {
        this.feedlineNum = feedlineNum;
    }

    public PrinterParams.DATATYPE getDataType() {
        return dataType;
    }

    /**
     * The type decides which fields are parceled, so set it before writeToParcel; the receiver
     * branches on this value, which is written first.
     */
    public void setDataType(PrinterParams.DATATYPE dataType) {
        this.dataType = dataType;
    }

    public byte[] getAppendData() {
        return appendData;
    }

    /**
     * The array is stored and written as given; keep it 3 bytes long so the receiver, whose array
     * starts at 3 bytes, can read it.
     */
    public void setAppendData(byte[] appendData) {
        this.appendData = appendData;
    }

    public TYPEFACE getTypeface() {
        return typeface;
    }

    public void setTypeface(TYPEFACE typeface) {
        this.typeface = typeface;
    }

}
