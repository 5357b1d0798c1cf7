/*
 * Base device that hands null for both arguments to the BaseDevice constructor.
 */
package com.galvevik.emv;

import com.galvevik.base.BaseDevice;

public class CpuTradeBase extends BaseDevice {

    protected CpuTradeBase() {
        super(null, null);
    }

}
