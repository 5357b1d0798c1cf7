/* Stand-in for the card reader SDK's DeviceResponse (outside code that can't be had): the reader's answer. */
package com.newland.mtypex.response;

public interface DeviceResponse {
}
