/*
 * Sends one request string to a URL over HTTP or HTTPS and returns the response body, turning most
 * failures into JSON-shaped error text with code, code_desc and an empty respdata. sendHttp and
 * sendHttps first run detectProxy, then build a fresh client into the shared client and params
 * fields, then call doPost or doGet, which use that client. Calling doGet or doPost directly
 * therefore needs one of the create methods to have run first. Only the POST path checks the
 * network type before sending and URL-decodes its result.
 */
package com.ralvaro.taxi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvaro.taxi.R;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLDecoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络连接管理类
 *
 */
public class NetworkManager {

	/**
	 * These codes go into the code field of responses built here: 91 when checkNetworkError
	 * rejects a POST before sending, and 92 for failures while sending.
	 */
	public static String SERVER_ERROR_CODE = "91";
	public static String NET_ERROR_CODE = "92";
	public static String LOCAL_ERROR_CODE = "93";

	private HttpClient client;
	private HttpParams params;
	/**
	 * Both values are in milliseconds (30 s connect, 70 s read) and are applied last in both
	 * create methods, so they are the timeouts the client actually uses.
	 */
	private int connectTimeout = 30 * 1000; 
	private int socketTimeout = 70 * 1000; 
	/**
	 * Set by detectProxy only on a mobile connection with a system default proxy host; otherwise
	 * it is left unchanged.
	 */
	Proxy proxy = null;
	Context context;

	/**
	 * Installing the verifier sets the process-wide default for HttpsURLConnection, so
	 * constructing any NetworkManager affects every HttpsURLConnection in the app.
	 */
	public NetworkManager(Context context) {
		this.context = context;
		installHostnameVerifier();
	}

	/**
	 * 检测wap的代理，如果是wifi连接则代理为null
	 */
	public void detectProxy() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		
		if (info != null && info.isAvailable()) {
			int nType = info.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();

				// getDefaultHost returns null when no mobile proxy is configured; that case is
				// only logged, and proxy keeps its current value.
				if (host == null) {
					Logger.logInfo("NetworkManager", "proxy error!");
				} else {
					InetSocketAddress sa = new InetSocketAddress(host, port);
					proxy = new Proxy(Proxy.Type.HTTP, sa);
					Logger.logInfo("NetworkManager", "proxy host=" + host + ",port= " + port);
				}
			}
		}
	}

	/**
	 * 安装默认的主机名校验器
	 */
	private void installHostnameVerifier() {
		HostnameVerifier hv = new BrowserCompatHostnameVerifier(this);
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	/**
	 * Each call rebuilds the client, so no connection pool is shared between calls. request must
	 * be non-null because toString is called on it for logging.
	 */
	public String sendHttps(String request, String url, HttpMethod method) {
		Logger.logInfo("NetworkManager", "https_request: (" + url + ")" + request.toString());
        String strResult = "";

		this.detectProxy();
		createHttpsClient();
		// Any method other than POST goes through doGet, which appends request to the URL instead
		// of sending it as a body.
		if(method.equals(HttpMethod.POST)){
			strResult = doPost(url, request);
		}else{
			strResult = doGet(url, request);
		}

        Logger.logInfo("NetworkManager", "https_response: " + strResult);
        return strResult;
	}

	public String sendHttp(String request, String url, HttpMethod method) {
		Logger.logInfo("NetworkManager", "http_request: (" + url + ")" + request.toString());
        String strResult = "";

		this.detectProxy();
		createHttpClient();
		if(method.equals(HttpMethod.POST)){
			strResult = doPost(url, request);
		}else{
			strResult = doGet(url, request);
		}

        Logger.logInfo("NetworkManager", "http_response: " + strResult);
        return strResult;
	}
	
	/**
	 * <br>功能简述:创建HTTPS类型的client
	 */
	public HttpClient createHttpsClient() {
		try {
			params = new BasicHttpParams();

			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			
			// 按系统信任的证书校验服务器
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			// 校验证书中的主机名
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // 设置连接超时和 Socket 超时
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

			// 设置 HttpClient 支持 HTTP 和 HTTPS 两种模式
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));
			
			// 使用线程安全的连接管理来创建 HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);

			// These calls override the 10-second values set above on the same params object, so
			// the client built next uses 30 s connect and 70 s read timeouts.
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout); 
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			this.client = new DefaultHttpClient(conMgr, params);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logInfo("NetworkManager", "https_IOException "+e.toString());
		}
		return this.client;
	}
	
	/**
	 * <br>功能简述:创建HTTP类型的client
	 */
	public HttpClient createHttpClient()
    {
		// Plain client with the default scheme registry and the same timeouts and 8 KB socket
		// buffer as the HTTPS client.
		params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout); 
        HttpConnectionParams.setSocketBufferSize(params, 8192);
		this.client = new DefaultHttpClient(params);
        return this.client;
    }

	/**
	 * <br>功能简述: 发送GET请求
	 */
	public String doGet(String strUrl, String strGet) {
		String strResult = "";

		if (!strGet.equals("")) {
			strUrl = strUrl + strGet;
		}

		HttpGet httpRequest = new HttpGet(strUrl);
		HttpResponse httpResponse = null;
		try {
			httpResponse = client.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				// Unlike doPost, a non-200 status here yields plain text rather than the JSON
				// error shape, so callers that parse JSON must handle it.
				strResult = "Error Response: "
						+ httpResponse.getStatusLine().toString();
			}
		} catch (Exception e) {
			// Any failure, including a null client when no create method has run, becomes JSON
			// with code 92 and the localized net_error text.
			strResult = "{\"code\":\"" + NetworkManager.NET_ERROR_CODE
					+ "\",\"code_desc\":\""
					+ context.getResources().getString(R.string.net_error)
					+ "\", \"respdata\":{}}";
			e.printStackTrace();
		}
		Logger.logError("strResult", strResult);
		return strResult;
	}
	
	
	/**
	 * <br>功能简述:发送Post请求
	 */
	public String doPost(String strUrl, String strGet) {
		String strResult = "doPostError";
		
		// The network type is checked before any connection is made. A rejected type returns code
		// 91 at once with the Chinese message as code_desc, and skips URL decoding.
		String strError = checkNetworkError();
		if (strError != null) {
			return "{\"code\":\"" + NetworkManager.SERVER_ERROR_CODE
					+ "\",\"code_desc\":\"" + strError + "\", \"respdata\":{}}";
		}
		
		HttpPost httpRequest = new HttpPost(strUrl);
		HttpResponse httpResponse = null;
		try {
			// The body is the request string encoded as UTF-8 in a plain-text entity.
			httpRequest.setEntity(new StringEntity(strGet, HTTP.UTF_8));
			httpResponse = client.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				// A non-200 status is reported with the HTTP status itself as the code; for
				// example, 500 gives code 500 plus the net_server_error text.
				strResult = "{\"code\":\""+statusCode
						+ "\",\"code_desc\":\""
						+ context.getResources().getString(R.string.net_server_error)
						+ "\", \"respdata\":{}}";
				Logger.logVerbose("NetworkManager", "Error Response: " + httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			Logger.logVerbose("strResult", "ClientProtocolException:" + URLDecoder.decode(strResult));
			strResult = "{\"code\":\"" + NetworkManager.NET_ERROR_CODE
					+ "\",\"code_desc\":\""
					+ context.getResources().getString(R.string.net_error)
					+ "\", \"respdata\":{}}";
		} catch (IOException e) {
			e.printStackTrace();
			
			strResult = "{\"code\":\"" + NetworkManager.NET_ERROR_CODE
			+ "\",\"code_desc\":\""
			+ context.getResources().getString(R.string.net_error)
			+ "\", \"respdata\":{}}";
		} catch (Exception e) {
			// Other exceptions put the exception's own message into code_desc instead of the
			// localized text.
			Logger.logInfo("strResult", "Exception:" + URLDecoder.decode(strResult));
			strResult = "{\"code\":\"" + NetworkManager.NET_ERROR_CODE
					+ "\",\"code_desc\":\"" + e.getMessage()
					+ "\", \"respdata\":{}}";
		}
		
		Logger.logError("strResult", URLDecoder.decode(strResult));
		// The whole result, including successful bodies, is URL-decoded, so %XX escapes become
		// characters and every + becomes a space before the caller sees it. The one-argument
		// decode uses the platform default charset.
		return URLDecoder.decode(strResult);
	}
	
	/**
	 * <br>功能简述:判断网络错误
	 */
	private String checkNetworkError() {
		int networkType = AppUtils.getNetworkTypeCode(context);
		switch (networkType) {
		case -1:
			return "无效网络，请确认已开启";
		case 2:
			return "无效网络，请切换至CTNET";
		default:
			return null;
		}
	}
	
}
