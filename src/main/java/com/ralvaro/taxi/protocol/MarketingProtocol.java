/*
 * Sends a "marketing" request with the transaction's card, amount and terminal data plus the
 * organisation id, and reads an activity back from the reply. submit passes the caller's key to
 * BaseProtocol.sendRequest. When the code is "0", parseActivity stores act_id, act_name and
 * red_paper in the transaction's settle-reference, activity-name and additional fields.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralvaro.taxi.data.Transaction;

import org.json.JSONObject;

public class MarketingProtocol extends BaseProtocol {
	private final String tag = MarketingProtocol.class.getSimpleName();

	public MarketingProtocol(Context context) {
		super(context, "marketing");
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
			json.put("mcht_no", info.getAcctNo());
			json.put("term_id", info.getPinKey());
			json.put("inst_id", info.getOrgId());

			Log.d(tag, "iccard_data = ***");

			ret = sendRequest(json, key, resultHandler, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Unlike the txpay reply, a missing red_paper here makes the whole result null, with codeDesc
	 * set to the JSON error.
	 */
	public Transaction parseActivity(String content) {
		Transaction tran = new Transaction();
		JSONObject json = null;
		try {
			String data = parseResponse(content);
			if (super.getCode().equals("0")) {
				json = new JSONObject(data);
				tran.setSettleRef(json.getString("act_id"));
				tran.setActName(json.getString("act_name"));
				tran.setAddField(json.getString("red_paper"));

				return tran;
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.codeDesc = e.getMessage();
		}
		return null;
	}
}
