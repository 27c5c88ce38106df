/*
 * Base for API clients: it parses a raw reply into a JSON array or object, choosing by the first
 * character, and stores the result in one of two fields. Callers use the getter for the shape they
 * expect, and the other field stays null.
 */
package com.quamevo.android.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDataProvider {
	protected String SESSION_ID;
	
	private JSONArray jsonArrayData = null;
	private JSONObject jsonObjData = null;
	
	/**
	 * Returns the field, not the parse result. A reply that is not a valid array yields null.
	 */
	protected JSONArray getJsonArrayData(String str){
		getJsonData(str);
		return jsonArrayData;
	}
	
	protected JSONObject getJsonObjData(String str){
		getJsonData(str);
		return jsonObjData;
	}
	
	private Object getJsonData(String str){
		// Both fields are cleared first, so a failed or other-shaped parse never returns data left
		// over from an earlier call.
		jsonArrayData = null;
		jsonObjData = null;
		// No trimming is done here, so a reply with leading whitespace matches neither branch and
		// both getters return null.
		if(str.startsWith("[")){
			try {
				jsonArrayData = new JSONArray(str);
				return jsonArrayData;	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(str.startsWith("{")){
			try {
				jsonObjData = new JSONObject(str);
				return jsonObjData;	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
