/* Stand-in for the card reader SDK's ModuleType (outside code that can't be had): the reader's modules. */
package com.newland.mtype;

public enum ModuleType {
	COMMON_SWIPER, COMMON_ICCARD, COMMON_NCCARD, COMMON_CARDREADER, COMMON_EMV, COMMON_QPBOC,
	COMMON_PININPUT, COMMON_LCD, COMMON_BUZZER, COMMON_FILEIO, COMMON_KEYBOARD
}
