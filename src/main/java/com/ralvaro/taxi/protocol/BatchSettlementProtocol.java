/*
 * Sends a "batchstlmt" settlement request and reads the settled transaction from the reply. submit
 * puts the account, amount, settlement type, terminal data and the application's stored location
 * into reqdata. It passes the query string from buildQuery as the key, so BaseProtocol signs it
 * unless that string is exactly eight characters long. parseSettlement maps respdata into a new
 * Transaction when the code is "0".
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.AppUtils;

import org.json.JSONObject;

public class BatchSettlementProtocol extends BaseProtocol {
	private final String tag = BatchSettlementProtocol.class.getSimpleName();

	public BatchSettlementProtocol(Context context) {
		super(context, "batchstlmt");
	}

	public boolean submit(Transaction info, Handler resultHandler,
			int requestCode) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", info.getDeviceId());
			json.put("account", info.getPan());
			json.put("amount", info.getAmount());
			json.put("stlmt_type", info.getSettleType());
			json.put("trace_id", info.getTraceNo());
			json.put("acq_time", info.getTransTime());
			json.put("mcht_no", info.getAcctNo());
			json.put("term_id", info.getPinKey());
			// The "" prefix turns the static values into strings, so an unset address is sent as
			// "null". A plain null would make JSONObject.put drop the key.
			json.put("latitude", "" + JxtApplication.latitude);
			json.put("longitude", "" + JxtApplication.longitude);
			json.put("address", "" + JxtApplication.address);

			Log.d(tag, "account = " + AppUtils.maskBankCard(info.getPan()));

			ret = super.sendRequest(json, buildQuery(info), resultHandler,
					requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public Transaction parseSettlement(String content) {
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
				// The fee is kept in the transaction's remark field.
				tran.setRemark(json.getString("fee"));
				return tran;
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.codeDesc = e.getMessage();
		}
		return null;
	}

	/**
	 * Builds the signing input from the same values sent in reqdata, with the names in
	 * alphabetical order. A null value enters as the text "null", as in
	 * "account=null&acq_time=...". Changing the order or the set of pairs changes the signature.
	 */
	private String buildQuery(Transaction info) {
		StringBuilder builder = new StringBuilder();
		builder.append("account=" + info.getPan());
		builder.append("&acq_time=" + info.getTransTime());
		builder.append("&amount=" + info.getAmount());
		builder.append("&device_id=" + info.getDeviceId());
		builder.append("&mcht_no=" + info.getAcctNo());
		builder.append("&stlmt_type=" + info.getSettleType());
		builder.append("&term_id=" + info.getPinKey());
		builder.append("&trace_id=" + info.getTraceNo());
		return builder.toString();
	}
}
