/* Stand-in for the card reader SDK's StepCallback (outside code that can't be had): routes a kernel step's result. */
package com.newland.me.emv;

interface StepCallback {

	void handleResult();
}
