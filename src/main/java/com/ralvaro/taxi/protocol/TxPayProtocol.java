/*
 * Sends a "txpay" payment request and reads the completed payment from the reply. submit gathers
 * the card, track, PIN and chip data, the settlement and additional fields, and the application's
 * stored location into reqdata. It then passes the caller's key to BaseProtocol.sendRequest.
 * parseTxPay maps respdata into a new Transaction on code "0", and getRedPaper lets red_paper be
 * absent without failing the whole parse.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;

import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TxPayProtocol extends BaseProtocol {
	private final String tag = TxPayProtocol.class.getSimpleName();

	public TxPayProtocol(Context context) {
		super(context, "txpay");
	}

	public boolean submit(Transaction info, String key, Handler resultHandler,
			int requestCode) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", info.getDeviceId());
			json.put("account", info.getPan());
			json.put("amount", info.getAmount());
			json.put("stlmt_type", info.getSettleType());
			json.put("trace_id", info.getTraceNo());
			json.put("input_code", info.getInputMode());
			json.put("acq_time", info.getTransTime());
			json.put("card_type", info.getCardType());
			json.put("track2", info.getBatchNo());
			json.put("track3", info.getTrack3());
			json.put("iccard_sn", info.getCardSerialNo());
			json.put("mcht_no", info.getAcctNo());
			json.put("term_id", info.getPinKey());
			json.put("pin", info.getPin());
			json.put("pin_code", info.getSrcInfo());
			json.put("iccard_data", info.getIccardData());
			// adt_data joins two fields with no separator. For example, settle reference "A1" and
			// additional field "B2" give "A1B2", and a null part adds the text "null".
			json.put("adt_data", info.getSettleRef() + info.getAddField());
			// The "" prefix turns the static location values into strings, so an unset address is
			// sent as "null" instead of the key being dropped.
			json.put("latitude", "" + JxtApplication.latitude);
			json.put("longitude", "" + JxtApplication.longitude);
			json.put("address", "" + JxtApplication.address);

			Logger.logInfo(tag, "device_id = " + info.getDeviceId());

			ret = sendRequest(json, key, resultHandler, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public Transaction parseTxPay(String content) {
		Transaction tran = new Transaction();
		JSONObject json = null;
		try {
			String data = parseResponse(content);
			if (super.getCode().equals("0")) {
				json = new JSONObject(data);
				tran.setPan(json.getString("account"));
				tran.setAmount(json.getString("amount"));
				tran.setSettleType(json.getString("stlmt_type"));
				tran.setTraceNo(json.getString("trace_id"));
				tran.setTransTime(json.getString("acq_time"));
				tran.setSettleDate(json.getString("stlmt_date"));
				tran.setRefNum(json.getString("ref_id"));
				tran.setAcctNo(json.getString("mcht_no"));
				tran.setPinKey(json.getString("term_id"));
				tran.setIssBank(json.getString("isac_bank"));
				tran.setAcctBal(json.getString("balance"));
				tran.setRemark(json.getString("fee"));
				// Every other field uses getString directly, so if any of them is missing the
				// method still returns null.
				tran.setAddField(getRedPaper(json, "red_paper"));
				return tran;
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.codeDesc = e.getMessage();
		}
		return null;
	}

	// falls back to an all-zero value when the response has no red_paper
	private String getRedPaper(JSONObject info, String key) {
		String ret = null;
		try {
			// Only JSONException is caught, which getString throws when the key is absent.
			ret = info.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = "000000000000000000000000";
		}
		return ret;
	}

	public void cancelRequest() {
		cancel();
	}
}
