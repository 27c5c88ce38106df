/*
 * Queries an update endpoint for a new app version and for a resource update, then maps the JSON
 * replies into beans. The request path is built by appending "c=android&m=...", so url must end in
 * a query separator such as "?" or "&". Parsing mostly uses optX with defaults, so missing fields
 * become 0 or "" instead of throwing. Only a reply that is not a JSON object causes a
 * JSONException.
 */
package com.quamevo.android.api;

import android.util.Log;

import com.quamevo.android.bean.ResourceInfo;
import com.quamevo.android.bean.UpdateVersionInfo;
import com.quamevo.android.bean.UpdateVersionItem;
import com.quamevo.android.utils.LogUtil;
import com.quamevo.http.HttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUpdateAPI extends AbstractDataProvider {
	
    /*
     * 检查更新
     */
    public static UpdateVersionInfo getUpdateVersionInfo(String url,
			String versionCode, String channel) throws IOException,
			JSONException {
    	String path = url + "c=android&m=new_version&version=" + versionCode+ "&channel=" + channel;
		Log.i(BaseUpdateAPI.class.getSimpleName(), path);
        String jsonResult = HttpUtils.doGetReturnString(path);
        Log.i(BaseUpdateAPI.class.getSimpleName(), "jsonResult=" + jsonResult);
        return parseUpdateInfo(jsonResult.trim());
    }
	/*
     * 解析更新信息
     */
    private static UpdateVersionInfo parseUpdateInfo(String jsonStr) throws JSONException {
    	JSONObject json = new JSONObject(jsonStr);
    	
    	UpdateVersionInfo versionInfo = new UpdateVersionInfo();
    	
    	// status and type default to 0 when absent or not numeric.
    	int status = json.optInt("status", 0);
    	int type = json.optInt("type", 0);
    	
    	versionInfo.setStatus(status);
    	versionInfo.setType(type);
    	
    	// isNull is true for a missing key or JSON null, and optJSONObject rules out non-object
    	// values such as a string. In both cases the complete package is left unset.
    	if(!json.isNull("package")){
    		if(json.optJSONObject("package") != null){
    			JSONObject completePackage = json.getJSONObject("package");
    			int force = completePackage.optInt("force", 0);
    			String url = completePackage.optString("addr", "");
    			String message = completePackage.optString("message", "");
    			String version = completePackage.optString("version", "");
    			// md5 alone defaults to null when absent, unlike the other strings, which default
    			// to "".
    			String md5 = completePackage.optString("md5", null);
    			
    			UpdateVersionItem completePackageItem = new UpdateVersionItem(version, message, url, force, md5);
    			
    			versionInfo.setCompletePackage(completePackageItem);
    		}
    	}
    	
    	// A patch block has the same shape and rules as the package block, and each of the two is
    	// optional on its own.
    	if(!json.isNull("patch")){
    		if(json.optJSONObject("patch") != null){
    			JSONObject patch = json.getJSONObject("patch");
    			int force = patch.optInt("force", 0);
    			String url = patch.optString("addr", "");
    			String message = patch.optString("message", "");
    			String version = patch.optString("version", "");
    			String md5 = patch.optString("md5", null);
    			
    			UpdateVersionItem patchPackageItem = new UpdateVersionItem(version, message, url, force, md5);
    			
    			versionInfo.setPatchPackage(patchPackageItem);
    		}
    	}
    	
    	return versionInfo;
	}
    
    /*
     * 检查资源更新
     */
    public static ResourceInfo getUpdateResourceInfo(String url,
			String resourceCode, String appCode) throws IOException,
			JSONException {
		// resourceCode is sent as the version parameter and appCode as the channel parameter.
		String path = url + "c=android&m=check_resource&version=" + resourceCode+ "&channel=" + appCode;
		LogUtil.i(BaseUpdateAPI.class.getSimpleName(), path);
        String jsonResult = HttpUtils.doGetReturnString(path);
        return parseResourceInfo(jsonResult.trim());
    }
    
    /*
     * 解析资源更新信息
     */
    private static ResourceInfo parseResourceInfo(String jsonStr) throws JSONException {
    	// The resource reply is a flat object with no nested blocks. A missing status gives 0, and
    	// missing strings give "".
    	JSONObject json = new JSONObject(jsonStr);
		int status = json.optInt("status", 0);
		String url = json.optString("addr", "");
		String message = json.optString("message", "");
		String oldVersionCode = json.optString("version", "");
		// The constructor order is message, url, version, status, which differs from the order of
		// the reads above.
		ResourceInfo resourceInfo = new ResourceInfo(message, url, oldVersionCode, status);
		return resourceInfo;
	}
}
