/*
 * Fetches the product list and the per-order signing data from the server with HTTP GET, then
 * parses the JSON replies into bean objects. Both requests append query parameters beginning with
 * "&", so the given url must already carry a query string. Parse errors are not caught and
 * propagate as JSONException.
 */
package com.quamevo.android.api;

import com.quamevo.android.bean.AlipayOrderInfo;
import com.quamevo.android.bean.AlipayProduct;
import com.quamevo.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayAPI extends AbstractDataProvider {
	public static final String ITEM_KEY = "item";
	public static final String NOTICE_KEY = "notice";
	
	/*
	 * 获取产品列表
	 */
    public ArrayList<AlipayProduct> getMerchandiseList(String url) throws IOException, JSONException {
        String resultStr = HttpUtils.doGetReturnString(url + "&c=pay&m=get_product_list");

        System.out.println("hk   " + resultStr);
                
        return parseGetMerchandiseList(resultStr.trim());
    }

    /*
     * 解析产品列表
     */

    private ArrayList<AlipayProduct> parseGetMerchandiseList(String jsonStr) throws JSONException {
    	// Expects an object with a "list" array; every item must have all six keys, since each
    	// getX throws JSONException on a missing key and aborts the whole list.
    	JSONObject json = new JSONObject(jsonStr.trim());
    	JSONArray itemList = json.getJSONArray("list");
    	ArrayList<AlipayProduct> data = new ArrayList<AlipayProduct>();
    	for (int i = 0; i < itemList.length(); i++) {
    		JSONObject item = itemList.getJSONObject(i);
			int id = item.getInt("id");
			String subject = item.getString("subject");
			String subjectExt = item.getString("subject_ext");
			String info = item.getString("info");
			// The JSON number is narrowed to float, so for example 19.99 is stored as the nearest
			// float value.
			float amount = (float) item.getDouble("amount");
			int type = item.getInt("type");
			// The constructor takes subjectExt last, after type, not next to subject.
			AlipayProduct product = new AlipayProduct(id, subject, info, amount, type, subjectExt);
			data.add(product);
		}
       
        // An empty list gives null rather than an empty ArrayList, so callers must check for null.
        return data.size() > 0 ? data : null;
    }

    /*
     * 获取签名信息字符串。
     */

    public AlipayOrderInfo getSign(String url, String orderId) throws IOException, JSONException {
        // orderId is concatenated as is, with no URL encoding.
        String resultStr = HttpUtils.doGetReturnString(url + "&c=pay&m=get_pay_info&id="+orderId);
        
        return parseGetSign(resultStr);
    }

    /*
     * 解析返回的签名信息字符串
     */

    private AlipayOrderInfo parseGetSign(String jsonStr) throws JSONException {
        // A trimmed reply of exactly "-1" yields null without parsing. Any other reply must be an
        // object with "orderinfo" and "sign", or JSONException is thrown.
        if ("-1".equals(jsonStr.trim())) {
            return null;
        } else {
            JSONObject json = new JSONObject(jsonStr.trim());
            String orderInfo = json.getString("orderinfo");
            String sign = json.getString("sign");
              
            return new AlipayOrderInfo(orderInfo, sign);
        }
    }
    
}
