/*
 * Runs one POST to the application's server URL on whatever thread executes it, and reports back
 * through a Handler. run calls requestServer, which builds a new NetworkManager and picks HTTPS or
 * HTTP from JxtApplication.isHttps. The outcome is wrapped in a Message whose arg1 carries the
 * caller's requestCode, so one handler can tell several tasks apart. setSendResult(false) must be
 * called before run to suppress the message.
 */
package com.ralvaro.taxi.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvaro.taxi.JxtApplication;

/**
 * 网络请求类
 * 
 */
public class NetworkTask implements Runnable {

	static final String TAG = NetworkTask.class.getSimpleName();

	private Context context;
	private String request;
	/**
	 * Copied into msg.arg1; -1 is only the field default, and the constructor always replaces it.
	 */
	private int requestCode = -1;
	private boolean sendResult = true;
	private Handler handler;

	public NetworkTask(Context context, String request, int requestCode,Handler handler) {
		this.context = context;
		this.request = request;
		this.requestCode = requestCode;
		this.handler = handler;
	}

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    @Override
	public void run() {
		// what is 100000 for any returned string, even the JSON error text NetworkManager builds,
		// and 100001 only when requestServer returned null. obj holds either the body or a fixed
		// failure text.
		Message msg = new Message();
		String result = requestServer(request, context);
		if (result != null) {
			msg.what = 100000;
			msg.obj = result;
		} else {
			msg.what = 100001;
			msg.obj = "  网络通讯异常 !";
		}

		// With sendResult false the result is dropped silently; otherwise handler must be
		// non-null.
		if(sendResult){
            msg.arg1 = requestCode;
            handler.sendMessage(msg);
        }

	}

	/**
	 * The request is sent as the body to the application's server URL. Returns null only when an
	 * exception escapes the send.
	 */
	private String requestServer(String request, Context context) {
		String result = null;
		NetworkManager nm = null;
		try {
			nm = new NetworkManager(context);
            if (JxtApplication.isHttps()) {
                result = nm.sendHttps(request, JxtApplication.getInstance().getServerUrl(), HttpMethod.POST);
            } else {
                result = nm.sendHttp(request, JxtApplication.getInstance().getServerUrl(), HttpMethod.POST);
            }
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception = "+e);
		}
		return result;
	}
}
