/* Stand-in for the device link SDK's DeviceConfig (outside code that can't be had); only PosDevice names it. */
package com.pos.link;

public class DeviceConfig {
}
