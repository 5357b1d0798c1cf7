/* Stand-in for the card reader SDK's FuiouCalcMacCommand (outside code that can't be had); nothing in the app sends it. */
package com.newland.me.external.command.fuiou;

import com.newland.me.command.pin.CalcMacCommand;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;

public class FuiouCalcMacCommand extends CalcMacCommand {

	public FuiouCalcMacCommand(MacAlgorithm algorithm, WorkingKey wkey, byte[] mk, byte[] tlvExtParam) {
	}
}
