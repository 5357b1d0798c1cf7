/* Stand-in for the card reader SDK's AbstractDeviceModule (outside code that can't be had): commands through the transport. */
package com.newland.mtypex;

import java.util.concurrent.TimeUnit;

import com.newland.mtype.DeviceModule;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

public abstract class AbstractDeviceModule implements DeviceModule {

	/** the answer of a command that failed on the device, thrown again by checkResponse */
	static class FailedResponse implements DeviceResponse {
		final RuntimeException error;

		FailedResponse(RuntimeException error) {
			this.error = error;
		}
	}

	private final BaseDevice device;

	public AbstractDeviceModule(BaseDevice device) {
		this.device = device;
	}

	protected DeviceResponse execute(DeviceRequest request) {
		return device.execute(request, 60000);
	}

	protected DeviceResponse executeWithTimeout(DeviceRequest request, long timeout, TimeUnit unit) {
		return device.execute(request, unit.toMillis(timeout));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void executeAsync(final DeviceRequest request, final long timeout, final TimeUnit unit,
			final DeviceEventListener listener, final CommandSupport.EventConverter converter) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				DeviceResponse resp;
				try {
					resp = executeWithTimeout(request, timeout, unit);
				} catch (RuntimeException e) {
					resp = new FailedResponse(e);
				}
				listener.onEvent(converter.toEvent(resp), listener.getUIHandler());
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** null for a cancelled or timed-out command; throws the device's error */
	public DeviceResponse checkResponse(DeviceResponse resp) {
		if (resp instanceof FailedResponse) {
			RuntimeException e = ((FailedResponse) resp).error;
			throw e instanceof DeviceRTException ? e : new DeviceRTException(-1, e.getMessage(), e);
		}
		return resp;
	}
}
