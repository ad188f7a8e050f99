/*
 * Runs a checkout on the terminal: ask for a magnetic-stripe swipe, show the card number on the
 * customer display, then print a receipt that carries it. onCreate obtains the reader, display and
 * printer managers and shows the welcome prompt. onResume starts the swipe, and the swipe's
 * success callback stores the card number, shows it and calls printReceipt. The status TextView is
 * the shared state that every step writes to. The print callbacks arrive on another thread, so
 * they post their updates back with runOnUiThread. onPause cancels the swipe only while no card
 * has been read.
 */
package com.dralero.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.magcard.MagCardManager;
import com.dralero.dev.magcard.MagCardTrackData;
import com.dralero.dev.oled.OledManager;
import com.dralero.dev.printer.PrinterDataBuilder;
import com.dralero.dev.printer.PrinterDataParams;
import com.dralero.dev.printer.PrinterManager;

/**
 * 收银示例: 请顾客刷磁条卡, 在客显上显示卡号, 再打印一张带卡号的签购单
 */
public class SwipeAndPrintActivity extends Activity {

    /**
     * Set in onCreate. It stays null only when the reader manager itself could not be obtained,
     * and onResume checks for that.
     */
    private MagCardManager magCard;
    private OledManager oled;
    private PrinterManager printer;
    /**
     * Package-private: SwipeAndPrintExampleTest reads it directly, both to wait for the final
     * status and to assert on it.
     */
    TextView status;
    /**
     * Null until a swipe succeeds. onPause uses it to tell a swipe that is still waiting from one
     * that has finished.
     */
    String cardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the managers are requested, so the error path below has a view to write
        // its message into.
        status = new TextView(this);
        setContentView(status);
        try {
            magCard = MagCardManager.getManager(this);
            oled = OledManager.getManager(this);
            printer = PrinterManager.getManager(this);
        } catch (DeviceBaseException e) {
            // The early return skips the welcome prompt, so the screen shows only the reason the
            // device is unavailable.
            status.setText("设备不可用: " + e.getErrorReason());
            return;
        }
        oled.show("欢迎光临", "请刷卡");
        status.setText("请刷卡");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True when MagCardManager.getManager threw in onCreate. In that case no swipe is started.
        if (magCard == null) {
            return;
        }
        // 回调在主线程
        magCard.swipe(new MagCardManager.OnSwipedListener() {
            @Override
            public void onSwipeSuccess(MagCardTrackData data) {
                // Stored before printing starts. From here on, onPause no longer cancels the
                // reader.
                cardNumber = data.getCardNumber();
                oled.show("卡号", cardNumber);
                status.setText("正在打印 " + cardNumber);
                // Printing starts straight from the swipe callback. Its outcome replaces the
                // "正在打印" status once the printer answers.
                printReceipt(cardNumber);
            }

            @Override
            public void onSwipeCanceled() {
                status.setText("已取消");
            }

            @Override
            public void onSwipeFailed(int errno, String errMsg) {
                status.setText("刷卡失败: " + errMsg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only a swipe that is still waiting. Once cardNumber is set the swipe has
        // completed and there is nothing left to cancel.
        if (magCard != null && cardNumber == null) {
            magCard.cancel();
        }
    }

    private void printReceipt(String card) {
        // These params are passed only with the title line. The two lines after it are added
        // without params.
        PrinterDataParams title = new PrinterDataParams();
        title.setBold(true);
        title.setAlign(PrinterDataParams.Align.center);
        PrinterDataBuilder receipt = new PrinterDataBuilder();
        receipt.addLn("签购单", title);
        receipt.addLn("卡号: " + card);
        receipt.addLn("持卡人签名:");
        // 在新线程中打印, 回调也在那个线程
        printer.print(receipt, new PrinterManager.OnPrinterStateChangedListener() {
            @Override
            public void onPrintFinished() {
                // The callback runs on the printer's thread, so the TextView update is posted to
                // the main thread.
                runOnUiThread(() -> status.setText("打印完成"));
            }

            @Override
            public void onPrintFailed(int errorId, String reason) {
                // Posted to the main thread for the same reason as onPrintFinished. The reason
                // text is shown after the prefix.
                runOnUiThread(() -> status.setText("打印失败: " + reason));
            }
        });
    }
}
