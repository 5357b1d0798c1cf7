/*
 * Shared request and reply handling for the protocol subclasses. sendRequest wraps a subclass's
 * reqdata in an envelope with the method name, a version, and either a MAC or a signature. It then
 * runs a NetworkTask on a new thread that reports to the given Handler. parseResponse reads code
 * and code_desc from the reply and returns respdata only on success; subclasses then test getCode.
 * The fields hold the state of the latest request and reply.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;

import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.network.NetworkTask;
import com.ralvaro.taxi.utils.Logger;
import com.ralvaro.taxi.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseProtocol {
	private Handler resultHandler = null;
	private String code = null;
	protected String codeDesc = null;
	private static boolean enabled = false;
	private NetworkTask task = null;
	private String method = null;
	private Context context;
	private String pendingSign = null;
	private String macKey = null;
	private String pendingValue = null;

	public BaseProtocol(Context context, String method) {
		this.context = context;
		this.method = method;
	}

	/**
	 * macKey is set before the branch because buildSignature reads that field. A null key throws a
	 * NullPointerException out of this method, as only JSONException is caught.
	 */
	public boolean sendRequest(JSONObject content, String key,
			Handler resultHandler, int requestCode) {
		boolean ret = false;
		this.resultHandler = resultHandler;
		macKey = key;
		try {
			JSONObject json = new JSONObject();
			json.put("method", this.method);
			json.put("vession", "V1.0");
			// an 8-character key is sent as a MAC, anything else is signed
			if (macKey.length() == 8) {
				json.put("mac", key);
			} else {
				json.put("signature", buildSignature());
			}

			json.put("reqdata", content);
			task = new NetworkTask(context, json.toString(), requestCode,
					resultHandler);
			new Thread(task).start();
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Has no effect until sendRequest has created a task, and it only affects the task from the
	 * most recent sendRequest.
	 */
	public void cancel() {
		if (task != null)
			task.setSendResult(false);
	}

	public String parseResponse(String content) {
		JSONObject json = null;
		String data = null;
		try {
			json = new JSONObject(content);
			code = json.getString("code");
			codeDesc = json.getString("code_desc");
			Logger.logInfo("BaseProtocol", "code = " + code + ",codeDesc = "
					+ codeDesc);
			if (code.equals("0") || code.equals("00")) {
				// "00" is read as "0", the success code that the parsers check
				code = "0";
				data = json.getString("respdata");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			codeDesc = e.getMessage();
		}
		return data;
	}

	/**
	 * The signature is md5 of the key, an ampersand and md5 of the application's sign key. For
	 * example, key "login_id=7" is hashed as "login_id=7&" followed by md5 of the sign key.
	 */
	private String buildSignature() {

		final String preString = macKey + "&"
				+ Md5Util.md5(JxtApplication.getInstance().getSignKey());
		final String signature = Md5Util.md5(preString);
		Logger.logInfo("BaseProtocol", "signature = " + signature);
		return signature;
	}

	/**
	 * Concatenating with "" turns a code that was never set into the text "null", so the
	 * subclasses' equals("0") checks are false instead of throwing.
	 */
	public String getCode() {
		return "" + code;
	}

	/**
	 * For example, a description "ok" with code "0" gives "ok(0)".
	 */
	public String getFullDesc() {
		return codeDesc + "(" + code + ")";
	}

	public String getCodeDesc() {
		return "" + codeDesc;
	}
}
