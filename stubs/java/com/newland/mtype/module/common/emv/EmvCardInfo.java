/* Stand-in for the card reader SDK's EmvCardInfo (outside code that can't be had). */
package com.newland.mtype.module.common.emv;

public class EmvCardInfo extends AbstractEmvPackage {
}
