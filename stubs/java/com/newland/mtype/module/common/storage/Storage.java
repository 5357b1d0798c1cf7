/* Stand-in for the card reader SDK's Storage module (outside code that can't be had): record files on the reader. */
package com.newland.mtype.module.common.storage;

public interface Storage {

	boolean initializeRecord(String name, int maxDataLen, int dataPinLen, int cmdPinLen, int maxValidLen, int cmdTimeout);

	int fetchRecordCount(String name);

	StorageResult addRecord(String name, byte[] data);

	StorageResult updateRecord(String name, int recordNo, String startPos, String offset, byte[] data);

	byte[] fetchRecord(String name, int recordNo, String startPos, String offset);
}
