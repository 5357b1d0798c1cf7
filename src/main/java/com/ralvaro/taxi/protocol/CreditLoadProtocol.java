/*
 * Sends a "creditload" request carrying card, track, PIN and chip-card data, and reads the loaded
 * transaction from the reply. submit forwards the caller's key to BaseProtocol.sendRequest, which
 * chooses MAC or signature by the key's length and starts the network thread. parseCredit maps
 * respdata, including the returned iccard_data, into a new Transaction when the code is "0".
 * cancelRequest forwards to cancel for the task of the last submit.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralvaro.taxi.data.Transaction;

import org.json.JSONObject;

public class CreditLoadProtocol extends BaseProtocol {
	private final String tag = CreditLoadProtocol.class.getSimpleName();

	public CreditLoadProtocol(Context context) {
		super(context, "creditload");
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
			// load_mode is always sent as "0", whatever the transaction holds.
			json.put("load_mode", "0");
			json.put("card_type", info.getCardType());
			json.put("track2", info.getBatchNo());
			json.put("track3", info.getTrack3());
			json.put("mcht_no", info.getAcctNo());
			json.put("term_id", info.getPinKey());
			json.put("pin", info.getPin());
			json.put("iccard_sn", info.getCardSerialNo());
			json.put("iccard_data", info.getIccardData());
			json.put("adt_date", info.getAddField());

			Log.d(tag, "device_id = " + info.getDeviceId());

			ret = sendRequest(json, key, resultHandler, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns null for a non-"0" code or when any of the eleven fields read below is missing. A
	 * missing field also sets codeDesc to the JSON error.
	 */
	public Transaction parseCredit(String content) {
		Transaction tran = new Transaction();
		JSONObject json = null;
		try {
			String data = parseResponse(content);
			if (super.getCode().equals("0")) {
				json = new JSONObject(data);
				tran.setPan(json.getString("account"));
				tran.setAmount(json.getString("amount"));
				tran.setTransTime(json.getString("acq_time"));
				tran.setTraceNo(json.getString("trace_id"));
				tran.setSettleDate(json.getString("stlmt_date"));
				tran.setRefNum(json.getString("ref_id"));
				tran.setAcctNo(json.getString("mcht_no"));
				tran.setPinKey(json.getString("term_id"));
				tran.setIssBank(json.getString("isac_bank"));
				tran.setRemark(json.getString("fee"));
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
