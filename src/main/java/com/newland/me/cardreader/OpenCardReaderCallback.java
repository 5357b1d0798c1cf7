/*
 * Converts the device's reply to an asynchronous OpenCardReaderCommand into an OpenCardReaderEvent
 * for the listener, and on success stores the opened module types in the module's openedModules.
 */
package com.newland.me.cardreader;

import com.newland.me.command.cardreader.OpenCardReaderCommand;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtypex.CommandSupport;
import com.newland.mtypex.response.DeviceResponse;

class OpenCardReaderCallback implements CommandSupport.EventConverter {
	final CardReaderModule outer;
	OpenCardReaderCallback(CardReaderModule outer) {this.outer = outer;}
    public OpenCardReaderEvent toOpenEvent(DeviceResponse resp) {
        try {
            DeviceResponse r = outer.checkResponse(resp);
            // A null result from checkResponse yields the no-argument event.
            if (null == r) {
                return new OpenCardReaderEvent();
            } else {
            	OpenCardReaderCommand.Response cr = (OpenCardReaderCommand.Response) r;
                // Stored before the event is built, so getOpenedModules already returns these
                // modules when the listener runs.
                outer.openedModules = cr.getModuleTypes();
                return new OpenCardReaderEvent(outer.openedModules);
            }
        } catch (Exception e) {
            // Any failure, including a reply of the wrong type, is delivered inside the event
            // instead of being thrown.
            return new OpenCardReaderEvent(e);
        }
    }

    @Override
    public DeviceEvent toEvent(DeviceResponse resp) {
        return this.toOpenEvent(resp);
    }
}
