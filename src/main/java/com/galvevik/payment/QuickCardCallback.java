package com.galvevik.payment;

import com.galvevik.emv.QuickTransHandler;
import com.galvevik.model.QuickTransInfo;

public interface QuickCardCallback {
    /**
     * Starts a card-based quick transaction; preTriggerCard reuses the card swiped before.
     */
    public void executeWithCard(QuickTransInfo quickTransInfo, boolean preTriggerCard, QuickTransHandler handler);
}
