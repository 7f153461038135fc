/*
 * Does the same as the JSONArray request but parses the reply into a JSONObject and sends no Time
 * header. It adds the imei and time parameters only when imei is longer than five characters. The
 * timestamp is taken once in the constructor and feeds the nuuts hash, so the server can only
 * check that hash when the time parameter was sent.
 */
package mn.btgt.smssender.library;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequestObject extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;
	/**
	 * Fixed at construction, and shared by the nuuts header and the time parameter.
	 */
	private String time;
	private String imei;
	private String devId;
	private String Password;

	public CustomRequestObject(int method, String url, String imei, String devId, String Password, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {

		super(method, url, errorListener);

		this.listener = reponseListener;
		this.params = params;
		time = String.valueOf(System.currentTimeMillis());
		mMimeType = "application/json; charset=utf-8";
		mMultipartBody = new byte[0];
		this.imei = imei;
		this.devId = devId;
		this.Password = Password;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("app"	, StaticLib.APP_NAME);
		headers.put("appV"	, StaticLib.appV);
		headers.put("Imei"	, imei);
		headers.put("devId"	, devId);
		headers.put("Code"	, Password);
		// There is no Time header here, so the time behind this hash reaches the server only
		// through the time parameter.
		headers.put("nuuts"	, StaticLib.getSecretCode(imei, time));
		Log.d("request Get getHeaders", headers.keySet().toString());
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// An imei of five characters or fewer, for example an empty one, leaves the caller's map
		// as it was. A longer one overwrites any imei or time entries already in that map.
		if (imei.length() > 5) {
			params.put("imei", imei);
			params.put("time", time);
			Log.d("request Get getParams", params.toString());
		}
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String responseString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The body must be a JSON object: a bare number such as "5" or an array throws
			// JSONException and goes to the error listener as a ParseError.
			JSONObject obj = new JSONObject(responseString);
			return Response.success(obj,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		Log.d("deliverResponse", response.toString());
		listener.onResponse(response);
	}

	private final String mMimeType;
	private final byte[] mMultipartBody;

}
