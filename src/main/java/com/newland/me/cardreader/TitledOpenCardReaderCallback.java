/*
 * Converts the device's reply to an asynchronous titled open into an OpenCardReaderEvent and, on
 * success, stores the opened module types in the module's openedModules.
 */
package com.newland.me.cardreader;

import com.newland.me.command.cardreader.TitledOpenCardReaderCommand;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtypex.CommandSupport;
import com.newland.mtypex.response.DeviceResponse;

class TitledOpenCardReaderCallback implements CommandSupport.EventConverter {
	final CardReaderModule outer;
	TitledOpenCardReaderCallback(CardReaderModule outer) {this.outer = outer;}
	public OpenCardReaderEvent toOpenEvent(DeviceResponse resp) {
        try {
            DeviceResponse r = outer.checkResponse(resp);
            // A null result from checkResponse yields the no-argument event.
            if (null == r) {
                return new OpenCardReaderEvent();
            } else {
            	// A reply of another type fails this cast; the catch below turns that into an
            	// error event.
            	TitledOpenCardReaderCommand.Response cr = (TitledOpenCardReaderCommand.Response) r;
                // Written before the event is built, so getOpenedModules matches the modules
                // carried by the event.
                outer.openedModules = cr.getModuleTypes();
                return new OpenCardReaderEvent(outer.openedModules);
            }
        } catch (Exception e) {
            // Failures reach the listener inside the event rather than as a thrown exception.
            return new OpenCardReaderEvent(e);
        }
    }
    @Override
    public DeviceEvent toEvent(DeviceResponse resp)
    {
        return this.toOpenEvent(resp);
    }
}
