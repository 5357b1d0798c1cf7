/*
 * Turns the reply to an asynchronous amount-entry input command into a KeyBoardReadingEvent
 * carrying the entered amount, an empty event, or the caught exception.
 */
package com.newland.me.fuiou.reader;

import com.newland.me.external.command.fuiou.FuiouInputCommand;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtypex.CommandSupport;
import com.newland.mtypex.response.DeviceResponse;

class AmountReadingCallback implements CommandSupport.EventConverter {
	final FuiouME31Module outer;
	AmountReadingCallback(FuiouME31Module outer) {this.outer = outer;}
	public KeyBoardReadingEvent toReadingEvent(DeviceResponse resp) {
        try {
            DeviceResponse r = outer.checkResponse(resp);
            // A null result from checkResponse yields the no-argument event, the same as status 6
            // below.
            if (null == r) {
                return new KeyBoardReadingEvent();
            } else {
            	FuiouInputCommand.Response pr = (FuiouInputCommand.Response) r;
                // status 6 gives an event without input
                if(pr.getStatus() == 6) {
                    return new KeyBoardReadingEvent();
                }
                // The amount getter is used here, whereas NumberReadingCallback reads the number
                // from the same response type.
                return new KeyBoardReadingEvent(pr.getAmount());
            }
        } catch (Exception e) {
            // Any failure, including a reply of the wrong type, is handed to the listener inside
            // the event.
            return new KeyBoardReadingEvent(e);
        }
    }
    @Override
    public DeviceEvent toEvent(DeviceResponse resp) {
        return this.toReadingEvent(resp);
    }
}
