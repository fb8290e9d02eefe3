/*
 * Sends the payment calls to the game server as URL-encoded form POSTs, each on its own thread.
 * Set the handler, session id and target first, because post reads them and builds the URL on the
 * calling thread. The worker thread then sends the form, stores the body in mResponse and messages
 * the handler. All requests share mResponse, so the handler should read GetResponse as soon as its
 * message arrives, before another request finishes.
 */
package jp.co.bririnix.ea;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.co.bririnix.debug.DebugLog;

/**
 * Posts the payment APIs to the game server off the UI thread. When a request ends, the handler
 * gets what 1 if the server answered 200, with the body kept for GetResponse, else what 0.
 */
public class EaTransactionManager {
	public static final String TAG = "EaTransactionManager";
	private static EaTransactionManager instance = null;

	public static synchronized EaTransactionManager GetInstance() {
		if (instance == null) {
			instance = new EaTransactionManager();
		}
		return instance;
	}

	// 開発中・ステージング・本番のゲームドメイン (WebViewPlugin.domainList と同じ)
	private static final String[] domainList = {"dev.game.example", "stg.game.example", "game.example" };

	private Handler mHandler;
	private String mSessionId;
	/**
	 * Index into domainList, from 0 to 2; any other value throws in getDomain unless a debug
	 * domain is set.
	 */
	private int mTarget;
	/**
	 * volatile so that the body written on the worker thread is visible on the handler's thread;
	 * null after a failed or non-200 request.
	 */
	private volatile String mResponse;

	public void SetHander(Handler _handler) {
		mHandler = _handler;
	}

	public void SetSessionId(String _sessionId) {
		mSessionId = _sessionId;
	}

	public void SetTarget(int _target) {
		mTarget = _target;
	}

	public String GetResponse() {
		return mResponse;
	}

	public void RequestNonceV3(String _productId, String _productTypeId) {
		post("nonce_v3", "session_id", mSessionId, "product_id", _productId, "product_type_id", _productTypeId);
	}

	public void StartV3(String _signedData, String _signature) {
		post("start_v3", "session_id", mSessionId, "signed_data", _signedData, "signature", _signature);
	}

	public void restoreV3(String _signedData, String _signature) {
		post("restore_v3", "session_id", mSessionId, "signed_data", _signedData, "signature", _signature);
	}

	private String getDomain() {
		String debugDomain = SystemInfo.GetDebugDomain();
		if (debugDomain != null) return debugDomain;
		return domainList[mTarget];
	}

	private void post(String api, final String... fields) {
		// Read now, so a later SetHander does not change where this request's message goes.
		final Handler handler = mHandler;
		final String url = "http://" + getDomain() + "/api/payment/" + api;
		new Thread(new Runnable() {
			public void run() {
				int what = 0;
				String body = null;
				try {
					StringBuilder form = new StringBuilder();
					for (int i = 0; i < fields.length; i += 2) {
						// fields alternates name and value, and a null value drops its pair; e.g.
						// a null session id leaves only product_id=…&product_type_id=… for
						// nonce_v3.
						if (fields[i + 1] == null) continue;
						if (form.length() > 0) form.append('&');
						form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
					}
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = con.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Only a 200 reads the body and sets what to 1; any other code leaves body
					// null and what 0.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = con.getInputStream();
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
						in.close();
						body = buf.toString("UTF-8");
						what = 1;
					}
					con.disconnect();
				} catch (Exception e) {
					DebugLog.w(TAG, "%s failed: %s", url, e);
				}
				// Set before the message goes out, so GetResponse already holds this body when the
				// handler runs.
				mResponse = body;
				if (handler != null) handler.sendMessage(handler.obtainMessage(what));
			}
		}).start();
	}
}
