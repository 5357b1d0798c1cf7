/*
 * Sends a "signin" request for a device and merchant and reads the terminal assignment back.
 * submit signs with "device_id=...&mcht_no=..." from buildQuery. When the code is "0", parseSignIn
 * returns a MerchantInfo with merchant number, name, terminal id, and the pmk value in the
 * extra-info field.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralvaro.taxi.data.MerchantInfo;

import org.json.JSONObject;

public class SignInProtocol extends BaseProtocol {
	private final String tag = SignInProtocol.class.getSimpleName();

	public SignInProtocol(Context context) {
		super(context, "signin");
	}

	public boolean submit(MerchantInfo info, Handler resultHandler,
			int requestCode) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", info.getDeviceId());
			json.put("mcht_no", info.getMchtId());

			Log.d(tag, "device_id = " + info.getDeviceId());

			ret = sendRequest(json, buildQuery(info), resultHandler,
					requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Unlike the other parsers, this one does not copy the exception message into codeDesc. After
	 * a missing field, getCodeDesc still shows the server's description.
	 */
	public MerchantInfo parseSignIn(String content) {
		MerchantInfo info = new MerchantInfo();
		JSONObject json = null;
		try {
			String data = parseResponse(content);
			if (super.getCode().equals("0")) {
				json = new JSONObject(data);
				info.setMchtId(json.getString("mcht_no"));
				info.setMchtName(json.getString("mcht_name"));
				info.setTermId(json.getString("term_id"));
				info.setExtraInfo(json.getString("pmk"));
				return info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void cancelRequest() {
		cancel();
	}

	private String buildQuery(MerchantInfo info) {
		StringBuilder builder = new StringBuilder();
		builder.append("device_id=" + info.getDeviceId());
		builder.append("&mcht_no=" + info.getMchtId());
		return builder.toString();
	}
}
