/*
 * Sends a card transfer to the "transfer" service and reads its reply into a new Transaction.
 * Several Transaction fields carry other data on the wire. The batch number goes out as "track2",
 * the account number as "mcht_no", the pin key as "term_id" and the source info as "pin_code". In
 * the reply, "balance" is mapped into acctBal and "fee" into remark.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;

import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.Logger;

import org.json.JSONObject;

public class TransferRequest extends BaseProtocol
{
	private final String tag = TransferRequest.class.getSimpleName();

	public TransferRequest(Context context)
	{
		super(context, "transfer");
	}

	/**
	 * The sign comes from the caller, computed over the same Transaction; this method only builds
	 * and sends the JSON, and it returns false when any step throws.
	 */
	public boolean requestTransfer(Transaction trans, String sign, Handler handler, int bundle)
	{
		boolean flag = false;

		try
		{
			JSONObject json = new JSONObject();
			json.put("device_id", trans.getDeviceId());
			json.put("account", trans.getPan());
			json.put("amount", trans.getAmount());
			json.put("oac_type", trans.getAcctType());
			json.put("stlmt_type", trans.getSettleType());
			json.put("trace_id", trans.getTraceNo());
			json.put("acq_time", trans.getTransTime());
			json.put("input_code", trans.getInputMode());
			json.put("track2", trans.getBatchNo());
			json.put("track3", trans.getTrack3());
			json.put("iccard_sn", trans.getCardSerialNo());
			json.put("mcht_no", trans.getAcctNo());
			json.put("term_id", trans.getPinKey());
			json.put("pin", trans.getPin());
			json.put("pin_code", trans.getSrcInfo());
			json.put("iccard_data", trans.getIccardData());
			json.put("acct_pan", trans.getAcctPan());
			json.put("acct_name", trans.getAcctName());
			Logger.logInfo(tag, "device_id = " + trans.getDeviceId());

			flag = sendRequest(json, sign, handler, bundle);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return flag;
	}

	public Transaction parseTransferResponse(String respXml)
	{
		Transaction trans = new Transaction();

		try
		{
			String body = parseResponse(respXml);
			// Every listed key is required, because getString throws on a missing one; the catch
			// turns that into null and puts the message in codeDesc. A code other than "0" also
			// returns null.
			if (getCode().equals("0"))
			{
				JSONObject json = new JSONObject(body);
				trans.setPan(json.getString("account"));
				trans.setAmount(json.getString("amount"));
				trans.setSettleType(json.getString("stlmt_type"));
				trans.setTraceNo(json.getString("trace_id"));
				trans.setTransTime(json.getString("acq_time"));
				trans.setSettleDate(json.getString("stlmt_date"));
				trans.setRefNum(json.getString("ref_id"));
				trans.setAcctNo(json.getString("mcht_no"));
				trans.setPinKey(json.getString("term_id"));
				trans.setIssBank(json.getString("isac_bank"));
				trans.setAcctBal(json.getString("balance"));
				trans.setRemark(json.getString("fee"));

				return trans;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			codeDesc = e.getMessage();
		}

		return null;
	}
}
