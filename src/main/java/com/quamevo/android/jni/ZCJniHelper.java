/*
 * Static bridge that the native game code calls for device data, payments, messages,
 * notifications, movies, installs and restarts; it also declares the native methods Java calls
 * back into. setContext must run before most methods, because they read the stored HJSG activity
 * and throw a NullPointerException while it is null; startAiPay instead needs setApplication.
 * Device and build values come from the GameInfo singleton. Most actions are started as intents
 * from the stored activity. Notifications are scheduled with AlarmManager to
 * NotificationBroadcastReceiver, and RestartApp and InstallApp kill the process after sending
 * their intent.
 */
package com.quamevo.android.jni;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.alipay.AlipayActivity;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.dortano.android.receiver.NotificationBroadcastReceiver;
import com.quamevo.android.bean.GameInfo;
import com.quamevo.android.hjsg.GmChat;
import com.quamevo.android.hjsg.HJSG;
import com.quamevo.android.movie.LogoMovieActivity;
import com.quamevo.android.movie.StoryMovieActivity;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * ZCJniHelper.java
 *
 * 功能： 1. 用于JNI调用JAVA方法的接口类。 2. 用JAVA方法调用C++方法的接口类。
 */

public class ZCJniHelper {
	/**
	 * Shared by every method that starts an activity or reads a system service; it stays in place
	 * until setContext replaces it.
	 */
	private static HJSG mActivity;
	private static Context mApplication;
	/**
	 * Created when the class is initialized, so it posts to the Looper of the thread that first
	 * loads this class; ShowToast relies on it.
	 */
	static Handler mHandler = new Handler();
	public static void setContext(HJSG context){ mActivity = context; }
	public static void setApplication(Context context){ mApplication = context; }
	
	
	
	public static String getPackagePath(){
		return GameInfo.getInstance().getPackagePath();
	}
	/**
	 * The GameInfo value is divided by 1024 twice and truncated, e.g. 5,767,168 / 1024 / 1024 =
	 * 5.5, which becomes 5.
	 */
	public static int getFreeSpaceOnSd(){ return (int)(GameInfo.getInstance().getFreeSpaceOnSd()/1024/1024);	}
	public static String getGameExternalStorageDirectory(){ return GameInfo.getInstance().getGameExternalStorageDirectory(); }
	
	/**
	 * 获取MAC地址
	 */
	public static String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the interface named wlan0 is read, matched case-insensitively; every other
				// interface is skipped.
				if(!nif.getName().equalsIgnoreCase("wlan0")){
					continue;
				}
				byte[] macBytes = nif.getHardwareAddress();
				
				// If wlan0 exists but reports no hardware address, the result is an empty string
				// rather than the fallback below.
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two upper-case hex digits plus a colon, e.g. bytes 0x0A,
					// 0xFF give "0A:FF:" before the trailing colon is removed.
					res1.append(String.format("%02X:", b));
				}

				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
		}
		// Returned when no wlan0 interface exists or any exception is thrown while listing
		// interfaces.
		return "02:00:00:00:00:00";
	}
	
	public static String getGameChannel(){ return GameInfo.getInstance().getGameChannel(); }
	public static String getGameVersionCode(){ return GameInfo.getInstance().getVersionCode(); }
	public static String getGameVersionName(){ return GameInfo.getInstance().getVersionName(); }
	
	public static void setUserUid(String uid) {
		GameInfo.getInstance().setUid(uid);
		Log.i(ZCJniHelper.class.getSimpleName(), "uid=" + GameInfo.getInstance().getUid());
		return;
	}
	
	public static void setUserToken(String tk) {
		GameInfo.getInstance().setToken(tk);
		// Only a fixed message is logged, so the token value is not written to the log.
		Log.i(ZCJniHelper.class.getSimpleName(), "token set");
		return;
	}
	
	
	
	/**
	 * 得到手机的IMEI
	 * @return
	 */
	public static String getIMEI(){
		Log.i(ZCJniHelper.class.getSimpleName(), "IMEI=" + GameInfo.getInstance().getIMEI());
		
		return GameInfo.getInstance().getIMEI();
	}
	
	
	public static String getGameName() {
		Log.i(ZCJniHelper.class.getSimpleName(), "getGameName=" + GameInfo.getInstance().getGameName());
		return GameInfo.getInstance().getGameName();
	}
	
	
	public static void gotoGooglePlay()
	{
		// A market: URI with the app's own package id opens its store listing. No handler is
		// caught here if nothing can open it.
		String url = "market://details?id=" + mActivity.getPackageName();
		Log.i(ZCJniHelper.class.getSimpleName(), "url=" + url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);		
	}
	
	public static void openUrl(String url)
	{
		Log.i(ZCJniHelper.class.getSimpleName(), "openUrl=" + url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setData(uri);
		mActivity.startActivity(intent);	
	}
	
	/**
	 * 调用系统支付宝支付
	 * @param url 充值服务器地址
	 */
	public static void startAlipay(String url) {
		// An empty URL shows a toast only when an activity is set; a null URL throws before this
		// check.
		if( url.length() < 1 || mActivity == null ) {
			if (mActivity != null) Toast.makeText(mActivity, "获取充值地址错误，请重新登录游戏。", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent( mActivity, AlipayActivity.class );
			intent.putExtra( "SERVER", url );
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 打开H5支付页面
	 * @param url 充值服务器地址
	 */
	public static void startAiPay(String url){
		if (url.length() < 1 || mApplication == null) {
			if (mApplication != null) Toast.makeText(mApplication, "获取充值地址错误，请重新登录游戏。", Toast.LENGTH_LONG).show();
		} else {
			// No "__PayType" extra is added, so NowPay_H5 uses its default of 1.
			Intent intent = new Intent(mApplication, NowPay_H5.class);
			intent.putExtra("__URL", url);
			// Starting an activity from a non-Activity context such as the application requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mApplication.startActivity(intent);
		}
	}

	/**
	 * 调起微信支付
	 * @param payInfo 充值信息
	 */
	public static void startWeipay(final String payInfo){
		System.out.println("zx startWeipay："+payInfo);
		// The JSON is parsed and the payment started on the UI thread. Any failure, including
		// missing "money" or "token_id" keys or a non-numeric amount, ends in the catch block's
		// toast.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					JSONObject json = new JSONObject(payInfo);//支付json
					System.out.println("wei payinfo->money:"+json.getString("money")+",token_id:"+json.getString("token_id"));
					RequestMsg msg=new RequestMsg();
					// The amount arrives as a string field and is parsed to a double, e.g. "6.00"
					// becomes 6.0.
					msg.setMoney(Double.parseDouble(json.getString("money")));
					msg.setTokenId(json.getString("token_id"));
					msg.setTradeType(MainApplication.WX_APP_TYPE);
					msg.setAppId("YOUR_WX_APP_ID");
					PayPlugin
							.unifiedAppPay(mActivity,msg);
				}catch (Exception e){
					System.out.println("zx 调起微信支付失败："+e);
					Toast.makeText(mActivity, "调起微信支付失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * 短信支付
	 * @param moneyString
	 * @param orderIdString
	 */
	public static void shengfengPay(final String moneyString, final String orderIdString) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The money string is passed as the recipient number and the order id as the
				// message body.
				sendSMS(moneyString, orderIdString);
			}
		});
	}

	/**
	 * 开始发送短信
	 * @param phoneNumber
	 * @param body
	 */
	public static void sendSMS(String phoneNumber, String body)
	{ 
		//用intent打开短信页面
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		// ACTION_SENDTO with an smsto: URI opens a message composer prefilled with the body; it
		// does not send the message by itself.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", body);
		try{ 
			mActivity.startActivity(intent);
		}catch(ActivityNotFoundException e){
			Toast.makeText(mActivity, "无法打开您的短信页面!", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * 设置或取消每天中午的通知
	 * @param action 操作
	 */
	public static void showNotification(String action)
	{	
		/**设置闹铃的时间**/
		Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,Calendar.getInstance().get(Calendar.YEAR));
        calendar.set(Calendar.MONTH,Calendar.getInstance().get(Calendar.MONTH));
        // The alarm time is set to 12:00:00 on the date chosen below; milliseconds keep the
        // current value.
        calendar.set(Calendar.HOUR_OF_DAY,12);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        //判断是否需要加一天
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Before noon the alarm fires today; from noon on it fires tomorrow. Because Calendar is
        // lenient by default, day 31 + 1 = 32 rolls over to the 1st of the next month.
        if(12 > hour){
			calendar.set(Calendar.DAY_OF_MONTH,Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		}else{
			calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+1);
		}
		AlarmManager alarm = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mActivity,NotificationBroadcastReceiver.class);
		// Request code 0 with the same receiver intent yields a matching PendingIntent, which is
		// what lets the "cancel" branch remove the alarm set earlier.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, 4194304);

		// A null action throws here. Any value other than "cancel" schedules the alarm, repeating
		// every day from the computed time.
		if(action.equals("cancel")){
			/**取消**/
			alarm.cancel(pendingIntent);
		}else{
			/**加上**/
			alarm.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	/**
	 * 发送新手推送
	 */
	public static void showNewGiftNotification(){
		// Schedules four one-shot alarms at 10:00:00, 1, 6, 14 and 29 days after today, tagging
		// each with its loop index 0 to 3 in the "index" extra.
		for (int i=0;i<4;i++){
			int keyDay=0;
			if(i==0){
				//第二天
				keyDay=1;
			}
			if(1==i){
				//第七天
				keyDay=6;
			}
			if(2==i){
				//第十五
				keyDay=14;
			}
			if(3==i){
				//第三十天
				keyDay=29;
			}
			Calendar calendar = Calendar.getInstance();
			//年  月  日
			calendar.set(Calendar.YEAR,Calendar.getInstance().get(Calendar.YEAR));
			calendar.set(Calendar.MONTH,Calendar.getInstance().get(Calendar.MONTH));
			// Lenient Calendar rolls an overflowing day into later months, e.g. the 20th + 14
			// becomes the 3rd or 4th of the next month.
			calendar.set(Calendar.DAY_OF_MONTH,Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+keyDay);
			//小时  分钟  秒
			calendar.set(Calendar.HOUR_OF_DAY,10);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			System.out.println("bike--will->" + sdf.format(calendar.getTime()));
			AlarmManager alarm = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(mActivity,NotificationBroadcastReceiver.class);
			intent.putExtra("index",i);
			// Using keyDay as the request code keeps the four PendingIntents distinct, so each
			// alarm survives the others. FLAG_UPDATE_CURRENT refreshes the extras when the method
			// runs again.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, keyDay, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
		}
	}
	
	
	public static native void nativeFinishLogoMovie();
	
	/**
	 * 播放剧情动画
	 */
	public static void showStoryMovie() {
		Intent intent = new Intent();
        intent.setClass(mActivity, StoryMovieActivity.class);
        mActivity.startActivity(intent);
	}
	
	
	/**
	 * 播放LOGO动画
	 */
	public static void showLogoMovie(){
		Intent intent = new Intent();
        intent.setClass(mActivity, LogoMovieActivity.class);
        mActivity.startActivity(intent);
	};
	

	public static void startNowPay(String url, int payType)
	{
		// Unlike startAiPay, this starts from the activity and passes an explicit pay type.
		Intent intent = new Intent( mActivity, NowPay_H5.class );
		intent.putExtra( "__URL", url );
		intent.putExtra( "__PayType", payType );
		mActivity.startActivity(intent);
	}
	
	//获取外部资源路径
	public static String getExternalAssertPath()
	{
		String packName = mActivity.getPackageName();
		File sd=Environment.getExternalStorageDirectory();
		// Builds "<external storage root>/Android/data/<package name>" as a plain string; the
		// directory is not created or checked.
		File dest=new File(sd.toString()+"/Android/data/"+packName);
		Log.e("Java：新加的资源路径：",dest.toString());
		return dest.toString();
	}
	
	public static String getObbDownloadPath()
	{
		String packName = mActivity.getPackageName();
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Points to a folder named after the package inside the public Downloads directory.
		// InstallApp looks for the APK there.
		File dest=new File(file.toString()+"/"+packName);
		Log.e("Java：obb文件下载路径：",dest.toString());
		return dest.toString();
	}
	
    
	public static String _getPackageName()
	{
		return mActivity.getPackageName();		
	}
	
	
	public static native void nativeSet360Code(String code);

	public static int getConnectedType( ){
		int netType = -1;
		// Returns -1 when there is no active network or it is not available; otherwise it returns
		// the ConnectivityManager type constant of the active network.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			netType = mNetworkInfo.getType();
		}
		return netType;
	}
	
	
	public static native int  nativeApplayPatch( String src, String patch, String dest );
    
    public static String getLibPath(){
		String nativeLibPath = mActivity.getApplicationInfo().nativeLibraryDir;
        Log.e("so库目录：", nativeLibPath);
        return nativeLibPath;
    }
    
    //重新启动
    public static void RestartApp(){
        // The launch intent is sent before the process is killed, so the app starts again in a
        // fresh process.
        Intent intent = mActivity.getPackageManager() .getLaunchIntentForPackage(mActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        
        //调用系统杀死进程方法，自杀     
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    //安装apk
    public static void InstallApp() {
        // The file name is built from the version returned by Java_Call_cPlusPlus, e.g. version 2
        // gives "<download path>/BZWS-2.apk".
        String apkName="/BZWS-"+Java_Call_cPlusPlus.getApkVersion()+".apk";
        String apkSource=getObbDownloadPath()+apkName;
        File apkFile=new File(apkSource);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N on, passing a file: URI to another app throws FileUriExposedException, so
        // the APK is shared through a FileProvider content URI with temporary read permission.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            Uri contentUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }else{
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        }
        mActivity.startActivity(intent);
        // The process ends right after the installer is asked to open, leaving the installer in
        // front.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    
    //获取存储路径
    public static String getStoragePath()
	{
		String strPath = mActivity.getFilesDir().getAbsolutePath();
        return strPath;
	}
    
    public  static void ShowToast(final String text){
    		// The worker thread only posts to mHandler, so the toast is shown on the handler's
    		// thread whichever thread called this method.
    		new Thread(new Runnable() {  
            @Override  
            public void run() {  
                    mHandler.post(new Runnable() {  
                            @Override  
                            public void run() {  
                            		Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();  
                            } 
                    });
            	}  
    		}).start();

    }
    
    public static void startGmChat()
    {
    	Intent i = new Intent(mActivity, GmChat.class);
    	// GmChat receives the library file name held by the HJSG activity through the "__LibName"
    	// extra.
    	i.putExtra("__LibName", mActivity.libFileName);
    	mActivity.startActivity(i);
    }
    
    public static void addFlagFile(){
    	// Runs only while the one.two file is absent from internal storage. Once the file exists,
    	// later calls do nothing.
    	File dest=new File(getStoragePath()+"/one.two");
    	if(!dest.exists()){
    		try {
    			boolean result=dest.createNewFile();
    			String res=result?"成功":"失败";
    			Log.i("sss","创建标记文件状态："+res);
    			// The restart happens whether createNewFile reported true or false; only an
    			// IOException skips it.
    			RestartApp();
			} catch (IOException e) {
			}
    	}
    }
}
