/* Stand-in for the card reader SDK's Menu (outside code that can't be had); only a field type in the app. */
package com.newland.mtype.module.common.lcd.menu;

public class Menu {
}
