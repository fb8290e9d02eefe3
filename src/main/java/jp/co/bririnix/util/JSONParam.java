package jp.co.bririnix.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from text; getResponseData gives the string under a key.
 */
public class JSONParam {
	private JSONObject json;

	public JSONParam(String _json) throws JSONException {
		json = new JSONObject(_json);
	}

	public String getResponseData(String _key) throws JSONException {
		return json.getString(_key);
	}
}
