/*
 * Builds and parses the paged transaction list query. queryTransList puts the page, merchant,
 * terminal, date range and type into a JSON request and signs a query string made of the same
 * values. parseTransList reads the page range and the raw list text from a reply whose code is
 * "0".
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;

import com.ralvaro.taxi.data.TransactionResponse;
import com.ralvaro.taxi.utils.Logger;

import org.json.JSONObject;

public class TransListQuery extends BaseProtocol
{
	private final String tag = TransListQuery.class.getSimpleName();

	public TransListQuery(Context context)
	{
		super(context, "qrytranslist");
	}

	public boolean queryTransList(TransactionResponse trans, Handler handler, int requestCode)
	{
		try
		{
			JSONObject json = new JSONObject();
			// The page is sent as a bracketed pair; for example page 2 of size 20 becomes
			// "[2,20]".
			json.put("_pg_", "[" + trans.getPageNo() + "," + trans.getPageSize() + "]");
			json.put("mcht_no", trans.getMchtNo());
			json.put("term_id", trans.getTermId());
			json.put("start_time", trans.getStartDate());
			json.put("end_time", trans.getEndDate());
			json.put("trans_type", trans.getTransType());
			Logger.logInfo(tag, "_pg_ = [" + trans.getPageNo() + "," + trans.getPageSize() + "]");

			String sign = buildQueryString(trans);
			// Returns false if building or sending throws, otherwise whatever sendRequest reports.
			return sendRequest(json, sign, handler, requestCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public TransactionResponse parseTransList(String content)
	{
		TransactionResponse trans = new TransactionResponse();
		try
		{
			String body = parseResponse(content);
			if (!getCode().equals("0"))
			{
				// A non-zero code returns null just as a parse error does, but only the exception
				// path sets codeDesc here.
				return null;
			}
			JSONObject json = new JSONObject(body);
			trans.setPageRange(json.getString("_pg_"));
			trans.setResponse(json.getString("list"));
			return trans;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			codeDesc = e.getMessage();
		}
		return null;
	}

	/**
	 * Keys appear in alphabetical order joined by "&" with no trailing separator, e.g.
	 * "_pg_=[1,10]&end_time=...&trans_type=...". Values are appended as they are, without
	 * encoding.
	 */
	private String buildQueryString(TransactionResponse trans)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("_pg_");
		sb.append("=");
		sb.append("[" + trans.getPageNo() + "," + trans.getPageSize() + "]");
		sb.append("&");

		sb.append("end_time");
		sb.append("=");
		sb.append(trans.getEndDate());
		sb.append("&");

		sb.append("mcht_no");
		sb.append("=");
		sb.append(trans.getMchtNo());
		sb.append("&");

		sb.append("start_time");
		sb.append("=");
		sb.append(trans.getStartDate());
		sb.append("&");

		sb.append("term_id");
		sb.append("=");
		sb.append(trans.getTermId());
		sb.append("&");

		sb.append("trans_type");
		sb.append("=");
		sb.append(trans.getTransType());

		return sb.toString();
	}
}
