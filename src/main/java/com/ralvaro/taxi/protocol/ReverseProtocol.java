/*
 * Sends a "reverse" request that carries a transaction's card, amount and chip data, with org_data
 * naming the credit load being reversed. Only the reply code is checked. parseReverse returns an
 * empty Transaction on success, so a non-null result signals success but carries no fields.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;

import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.Logger;

import org.json.JSONObject;

public class ReverseProtocol extends BaseProtocol {
	private final String tag = ReverseProtocol.class.getSimpleName();

	public ReverseProtocol(Context context) {
		super(context, "reverse");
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
			json.put("input_code", info.getInputMode());
			json.put("card_type", info.getCardType());
			json.put("mcht_no", info.getAcctNo());
			json.put("term_id", info.getPinKey());
			json.put("iccard_sn", info.getCardSerialNo());
			json.put("iccard_data", info.getIccardData());
			// org_data is "creditload", two spaces, then the additional field. For example, an
			// additional field of "ABC" gives "creditload  ABC".
			json.put("org_data", "creditload  " + info.getAddField());

			Logger.logInfo(tag, "device_id = " + info.getDeviceId());

			ret = sendRequest(json, key, resultHandler, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public Transaction parseReverse(String content) {
		Transaction tran = new Transaction();
		try {
			parseResponse(content);
			if (super.getCode().equals("0")) {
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
