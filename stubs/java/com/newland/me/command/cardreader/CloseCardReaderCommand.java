/* Stand-in for the card reader SDK's CloseCardReaderCommand (outside code that can't be had). */
package com.newland.me.command.cardreader;

import com.newland.mtypex.request.DeviceRequest;

public class CloseCardReaderCommand extends DeviceRequest {
}
