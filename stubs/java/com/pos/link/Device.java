/* Stand-in for the device link SDK's Device (outside code that can't be had); only PosDevice names it. */
package com.pos.link;

public interface Device {
}
