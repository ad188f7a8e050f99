package com.dralero.dev.discovery;

import android.os.Bundle;

/**
 * onTimeout, onCardFind and onSomethingWrong run on the helper's handler looper; onCanceled runs
 * on the thread calling cancel().
 */
public interface OnCardDiscoverListener {

	/**
	 * 寻卡超时仍未找到卡片时回调。
	 */
	void onTimeout();


	/**
	 * 调用{@link CardDiscoverHelper#cancel()} 取消寻卡后回调。
	 */
	void onCanceled();

	/**
	 * 当需要出现异常时，将此方法回调。通过判断卡片类别会获取异常码
	 *
	 * @param cardType  卡片类型
	 * @param errorCode 异常码
	 */
	void onSomethingWrong(CardType cardType, int errorCode);

	/**
	 * 当有卡片找到可用的卡片时，将此方法回调。
	 *
	 * @param cardType 卡片类型，用于判断获取
	 * @param bundle   卡片的样式附加信息，具体环境取决于卡片类型。请进行判断
	 */
	void onCardFind(CardType cardType, Bundle bundle);
}
