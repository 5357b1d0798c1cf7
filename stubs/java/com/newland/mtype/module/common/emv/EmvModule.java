/* Stand-in for the card reader SDK's EmvModule (outside code that can't be had): the reader's EMV kernel. */
package com.newland.mtype.module.common.emv;

public interface EmvModule {

	void setOnlinePinConfig(OnlinePinConfig config);

	EmvTransController getEmvTransController(EmvControllerListener listener);
}
