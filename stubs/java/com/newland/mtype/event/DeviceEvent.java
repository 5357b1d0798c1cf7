/* Stand-in for the card reader SDK's DeviceEvent (outside code that can't be had). */
package com.newland.mtype.event;

public interface DeviceEvent {
}
