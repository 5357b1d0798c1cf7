/*
 * Sends a "wrcard" request with the transaction's card, amount, terminal and chip-card data, and
 * reads only chip data back. submit passes the caller's key to BaseProtocol.sendRequest. parseCard
 * returns a new Transaction holding the returned iccard_data when the code is "0", and null
 * otherwise.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;

import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.Logger;

import org.json.JSONObject;

public class WriteCardProtocol extends BaseProtocol {
	private final String tag = WriteCardProtocol.class.getSimpleName();

	public WriteCardProtocol(Context context) {
		super(context, "wrcard");
	}

	public boolean submit(Transaction info, String key, Handler resultHandler,
			int requestCode) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", info.getDeviceId());
			json.put("account", info.getPan());
			json.put("amount", info.getAmount());
			json.put("trace_id", info.getTraceNo());
			json.put("acq_time", info.getTransTime());
			json.put("card_type", info.getCardType());
			json.put("input_code", info.getInputMode());
			json.put("iccard_sn", info.getCardSerialNo());
			json.put("mcht_no", info.getAcctNo());
			json.put("term_id", info.getPinKey());
			json.put("iccard_data", info.getIccardData());

			Logger.logInfo(tag, "iccard_data = ***");

			ret = sendRequest(json, key, resultHandler, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * A missing iccard_data gives null with codeDesc set to the JSON error, the same result as a
	 * failure code. Callers can tell the two apart only through getCode, which stays "0" in the
	 * missing-field case.
	 */
	public Transaction parseCard(String content) {
		Transaction tran = new Transaction();
		JSONObject json = null;
		try {
			String data = parseResponse(content);
			if (super.getCode().equals("0")) {
				json = new JSONObject(data);
				tran.setIccardData(json.getString("iccard_data"));
				return tran;
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.codeDesc = e.getMessage();
		}
		return null;
	}

	public void cancelRequest() {
		cancel();
	}
}
