/* Stand-in for the card reader SDK's Device (outside code that can't be had): the connected reader. */
package com.newland.mtype;

import com.newland.mtype.tlv.TLVPackage;

public interface Device {

	Object getStandardModule(ModuleType type);

	DeviceInfo getDeviceInfo();

	void reset();

	void setDeviceParams(TLVPackage params);

	TLVPackage getDeviceParams(int tag);
}
