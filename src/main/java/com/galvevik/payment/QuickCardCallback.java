package com.galvevik.payment;

import com.galvevik.emv.QuickTransHandler;
import com.galvevik.model.QuickTransInfo;

public interface QuickCardCallback {
    /**
     * Starts a card-based quick transaction; isNeedRadio is passed through to the implementation.
     */
    public void executeWithCard(QuickTransInfo quickTransInfo, boolean isNeedRadio, QuickTransHandler handler);
}
