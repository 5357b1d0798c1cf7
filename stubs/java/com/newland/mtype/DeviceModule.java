/* Stand-in for the card reader SDK's module base (outside code that can't be had). */
package com.newland.mtype;

public interface DeviceModule {

	boolean isStandardModule();

	ModuleType getStandardModuleType();

	String getExModuleType();
}
