/*
 * Sends a "login" request that describes the operator and the device, and reads the merchant
 * profile from the reply. submit fills reqdata with the login id, OS model and version, network
 * type, app version and push ids. It signs with a key built from the login id alone. parseLogin
 * reads the merchant fields from respdata, then parses the nested "superior" value as its own JSON
 * object to get the organisation fields.
 */
package com.ralvaro.taxi.protocol;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.upgrade.UpdateManager;
import com.ralvaro.taxi.utils.AppUtils;

import org.json.JSONObject;

public class LoginProtocol extends BaseProtocol {
	private final String tag = LoginProtocol.class.getSimpleName();
	/**
	 * Kept here because BaseProtocol's context field is private, and submit needs a context for
	 * the network type and version lookups.
	 */
	private Context appContext = null;

	public LoginProtocol(Context context) {
		super(context, "login");
		appContext = context;
	}

	public boolean submit(MerchantInfo info, Handler resultHandler,
			int requestCode) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("login_id", info.getOperId());
			json.put("os_name", "android");
			json.put("os_model", Build.MODEL);
			json.put("os_ver", Build.VERSION.RELEASE);
			json.put("network", AppUtils.getNetworkTypeName(appContext));
			json.put("app_ver", UpdateManager.getVersionName(appContext));
			json.put("user_id", AppUtils.pushUserId);
			json.put("channel_id", AppUtils.pushChannelId);

			ret = sendRequest(json, buildQuery(info), resultHandler,
					requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public MerchantInfo parseLogin(String content) {
		MerchantInfo info = new MerchantInfo();
		JSONObject json = null;
		try {
			String data = parseResponse(content);
			if (super.getCode().equals("0")) {
				json = new JSONObject(data);
				info.setSalt(json.getString("salt"));
				info.setHash(json.getString("hash"));
				info.setMchtId(json.getString("mcht_no"));
				info.setMchtName(json.getString("mcht_name"));
				info.setAcctPan(json.getString("acct_pan"));
				info.setAcctName(json.getString("acct_name"));
				info.setBankName(json.getString("bank"));
				info.setBalance(json.getString("balance"));

				// The value is read as text and parsed again. If it is missing or cannot be
				// parsed, the whole result is null and codeDesc holds the error, even though the
				// merchant fields above were already read.
				String org = json.getString("superior");
				JSONObject orgJson = new JSONObject(org);
				info.setOrgId(orgJson.getString("inst_id"));
				info.setOrgName(orgJson.getString("inst_name"));
				info.setOrgAcctPan(orgJson.getString("acct_pan"));
				info.setOrgAcctName(orgJson.getString("acct_name"));
				return info;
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

	/**
	 * The signing input is only the login id pair, for example "login_id=1001".
	 */
	private String buildQuery(MerchantInfo info) {
		StringBuilder builder = new StringBuilder();
		builder.append("login_id=" + info.getOperId());
		return builder.toString();
	}
}
