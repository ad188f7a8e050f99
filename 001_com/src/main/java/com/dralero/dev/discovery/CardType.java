/*
 * Enumerates the card kinds a discoverer reports and gives each a Chinese display label through
 * toString.
 */
package com.dralero.dev.discovery;

public enum CardType {
	TYPE_MAGCARD,
	TYPE_ICCARD,
	TYPE_RFCARD,
	TYPE_VERTICAL_ICCARD,
	TYPE_EXTERNAL_RFCARD;

	@Override
	public String toString() {
		switch (this) {
			case TYPE_MAGCARD:
				return "磁条卡";
			case TYPE_ICCARD:
				return "IC卡";
			case TYPE_RFCARD:
				return "非接卡";
			case TYPE_VERTICAL_ICCARD:
				return "立式IC卡";
			case TYPE_EXTERNAL_RFCARD:
				return "外接非接卡";
			// Every constant has its own case, so this label is reached only if a constant is
			// added without one.
			default:
				return "未知卡片";
		}
	}
}
