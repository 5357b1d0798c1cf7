/*
 * Sends a "modifypwd" request with the operator's login id, salt and hash, and reports only
 * whether the server accepted it. The signing key from buildQuery lists the same three values in
 * alphabetical order of their names.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;

import com.ralvaro.taxi.data.MerchantInfo;

import org.json.JSONObject;

public class ModifyPwdProtocol extends BaseProtocol {
	private final String tag = ModifyPwdProtocol.class.getSimpleName();

	public ModifyPwdProtocol(Context context) {
		super(context, "modifypwd");
	}

	public boolean submit(MerchantInfo info, Handler resultHandler,
			int requestCode) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("login_id", info.getOperId());
			json.put("salt", info.getSalt());
			json.put("hash", info.getHash());

			ret = super.sendRequest(json, buildQuery(info), resultHandler,
					requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns true only for a success code, and respdata is ignored. When this returns false,
	 * getCodeDesc gives either the server's message or the JSON parse error.
	 */
	public boolean checkResult(String content) {
		MerchantInfo info = new MerchantInfo();
		try {
			parseResponse(content);
			if (super.getCode().equals("0")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.codeDesc = e.getMessage();
		}
		return false;
	}

	private String buildQuery(MerchantInfo info) {
		StringBuilder builder = new StringBuilder();
		builder.append("hash=" + info.getHash());
		builder.append("&login_id=" + info.getOperId());
		builder.append("&salt=" + info.getSalt());
		return builder.toString();
	}
}
