/*
 * Wraps the EEFN SDK for login, payment and logout through static methods that share one EEFN
 * instance, built when the class loads. On a successful login the SDK token is kept as the session
 * and sent with appId to the login-check servers through an HjHttpTask. Its listener parses
 * retCode and userId, stores the user id in ChanelConfig, and then either tells hjsanguo the login
 * is done or shows the login again. Only one check task is held in sHjHttpTask at a time.
 */
package com.garvivik.sdk.eefn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.hjsanguo.hjsanguo;
import com.eefngame.multisdk.api.EEFN_Listener;
import com.garvivik.pay.ChanelConfig;
import com.garvivik.pay.HjHttpListener;
import com.garvivik.pay.HjHttpTask;
import com.sdk8849game.EEFN;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EeFn
{
	//8849上的app信息
	static String appId = "YOUR_APP_ID";
	private static String appSec = "YOUR_APP_SECRET";
	//创建了EEFN对象，参数为当前界面上下文对象，appId及appKey
	static EEFN eefn = new EEFN(hjsanguo.context, appId, appSec);
	public static boolean isLoginSuccess = false;
	private static HjHttpTask sHjHttpTask = null; // 用于HTTP请求
	private static final String TAG = "hjsango Activity";
	//登陆信息
	private static String appid = null;
	private static String token = null;
	public static void EeFnLogin(){
		//在主线程中调用eefn.gameLogin
		new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
        	//调用EEFN SDK的登录方法
  			eefn.gameLogin(new EEFN_Listener() {
  					 @Override
  						public void onSuccess(Bundle bundle) { 
  						 	//用户登录成功后，将通过此方法回调登录相关参数，包括userid,username,token,sign。
  						 	//登录成功后，到AppServer服务器通过token来验证登录是否合法。
  						 	Log.v("com.garvivik.8849", "登录成功：userid:"+bundle.getString("userid")+" username: "+bundle.getString("username"));
  						 	isLoginSuccess = true;
							// This local token hides the static field; setSessionId copies it into
							// the field.
							String token = bundle.getString("token");
							setSessionId(token,appId);
  						 	// The server check uses the activity for toasts and URLs, so without
  						 	// an activity the session is stored but not verified.
  						 	if(hjsanguo.getGarvivikActivity() != null){
								loginCheckGetUid(token,appId);
							}
  						 }  
  					    @Override  
  						public void onFailture(int statusCode, String message) {
  						   //用户登录失败，将通过此方法回调statusCode:错误代码，message：错误信息
  						isLoginSuccess = false;
  					    // A failed SDK login goes straight to hjsanguo's exit confirmation, with
  					    // no retry.
  					    hjsanguo.exitConfirm();
  					      
  					    }  
  				  });
          }
        });
	    
	}
	public static void EeFnpayMent(){
		 //调用此方法弹出8849支付悬浮窗，支付结束后通过EEFN_Listener回调支付结果。
		  eefn.gamePay(0,ChanelConfig.getTradeNo(), ChanelConfig.getServerID(), 
					new EEFN_Listener() {
						@Override
						public void onSuccess(Bundle bundle)
						{
						}

						@Override
						public void onFailture(int code, String msg)
						{
							// Only failures are reported, as a short toast of the SDK message; a
							// successful payment does nothing here.
							Toast.makeText(hjsanguo.getGarvivikActivity(), msg, Toast.LENGTH_SHORT).show();
						}
			  });
		  
	}
	
	public static void EeFnLogout(){
		eefn.gameLogout();
	}
	
	//回收网络资源
	protected void doStopHjHttpTask() {
		if (sHjHttpTask != null) {
			sHjHttpTask.cancel(true);
		}
	}
	
	public static void setSessionId(final String token_in, String appid_in) {
		token = token_in;
		appid = appid_in;
	}
	private boolean SessionIdValid() {
		// Both values must be non-null and non-empty; setSessionId fills them after an SDK login.
		return token!=null && appid!=null && token.length() > 0 && appid.length() > 0;
	}
	private boolean loginissuccess()
	{
		return SessionIdValid() && ChanelConfig.getOpenID().length()>0;
	}
public static void loginCheckGetUid(final String token_in, String appid_in) {		

		
		HjHttpListener listener =  new HjHttpListener() {
			@Override
			public void onHjHttpResponse(String response) {
				// Runs for every response, so the loading shown before the request is hidden
				// first.
				hjsanguo.hideLoading();
				// Each failure path (null response, non-zero retCode, empty userId, bad JSON) sets
				// this flag, so the login is shown again once, after the task field is cleared.
				boolean needRetryShowLogin = false;
				
				Log.d(TAG, "onResponse="+response);
				if (response == null) {
					needRetryShowLogin = true;
					String err = "loginCallback onResponse==null";					
					Toast.makeText(hjsanguo.getGarvivikActivity(), err, Toast.LENGTH_SHORT).show();
				}else{
				// 对登录结果的处理
					try{					
						JSONObject jsonObj = new JSONObject(response);
						int retCode = jsonObj.getInt("retCode");
						String retMsg = jsonObj.getString("retMsg");
						Log.v("response_retCode_retMsg", "retCode:"+retCode+"retMsg:"+retMsg);
						if(retCode != 0){
							String tempmsg = "loginCallback retCode = ";
							tempmsg+=retCode;
							tempmsg +=" retMsg =";
							tempmsg+=retMsg;
							
							needRetryShowLogin = true;
							Toast.makeText(hjsanguo.getGarvivikActivity(), tempmsg, Toast.LENGTH_SHORT).show();
						}else{
							String userid= jsonObj.getString("userId");
							// The id is stored even when it is empty; only a non-empty id reports
							// the login to hjsanguo.
							ChanelConfig.setOpenID(userid);
							if(userid.length() > 0)
							{
								hjsanguo.sendLoginMsg();
							}
							else
							{
								needRetryShowLogin = true;
								String err = "loginCallback data valid";					

								Toast.makeText(hjsanguo.getGarvivikActivity(), err, Toast.LENGTH_SHORT).show();
							}											
						}
					}catch( JSONException e ){
						 e.printStackTrace();
						 String err = "loginCallback JSONException";					
						 Toast.makeText(hjsanguo.getGarvivikActivity(), err, Toast.LENGTH_SHORT).show();
						 needRetryShowLogin = true;
					}
				}
				// Cleared before the login is shown again, so a new loginCheckGetUid call finds no
				// task to cancel.
				sHjHttpTask = null;

				if( needRetryShowLogin ){
					hjsanguo.garvivikShowLoginAgain();					
				}

					
				
			}

			@Override
			public void onHjHttpCancelled() {				
				sHjHttpTask = null;				
			}

			@Override
			public boolean onHjHttpCheckDataValid(String response) {
				// A response counts as valid only when it parses as JSON with retCode 0 and a
				// retMsg present. A null response, bad JSON, a missing key or any other code gives
				// false.
				boolean valid = false;
				Log.d(TAG, "onCheckDataValid ="+response);
				if (response == null) {
					Log.d(TAG, "onCheckDataValid null false");
				}else{
				    try{
					
					    JSONObject jsonObj = new JSONObject(response);
						int retCode = jsonObj.getInt("retCode");
						String retMsg  = jsonObj.getString("retMsg");	

						
						if(retCode != 0){
							String tempmsg = "onCheckDataValid retCode = ";
							tempmsg+=retCode;
							tempmsg +=" retMsg =";
							tempmsg+=retMsg;
							
							
						}else{
							valid = true;
							Log.d(TAG, "onCheckDataValid true");
						}				
				    }catch(JSONException e) {
					   e.printStackTrace();
					   Log.d(TAG, "onCheckDataValid JSONException");
				     }					
				}

				return valid;
			}

		};
		// Backup URLs from ChanelConfig come first, then the three primary ones; null or empty
		// entries are dropped below, so the list holds 0 to 6 addresses.
		String[] urls = new String[6];
		urls[0] = ChanelConfig.getLoginCheckBakUrlA(hjsanguo.getGarvivikActivity());
		urls[1] = ChanelConfig.getLoginCheckBakUrlB(hjsanguo.getGarvivikActivity());
		urls[2] = ChanelConfig.getLoginCheckBakUrlC(hjsanguo.getGarvivikActivity());
		urls[3] = ChanelConfig.getLoginCheckUrlA();
		urls[4] = ChanelConfig.getLoginCheckUrlB();
		urls[5] = ChanelConfig.getLoginCheckUrlC();
		
		
		ArrayList<String> urllist = new ArrayList<String>();
		for(int i = 0;  i < urls.length ; i++){
			if(urls[i] != null && urls[i].length()>0){
				// 日志中只记录不带token的地址
				String baseUrl = urls[i];
				// The query is appended in place, so urls[i] and the list entry carry the token,
				// while baseUrl keeps the bare address for the log.
				urls[i]+="?token="+token_in+"&appid="+appid_in;
				urllist.add(urls[i]);
				Log.d(TAG, "loginUrl  " + i+" = "+baseUrl  );
			}
		}
		
		
		// A check still in flight is cancelled, so only the newest token is verified.
		if (sHjHttpTask != null) {
			sHjHttpTask.cancel(true);
		}
		hjsanguo.showLoading();
		String url = ChanelConfig.getLoginCheckUrlA();
		
		
		// The retry count equals the URL count, except that 0 or 1 URLs give 3: 4 URLs give 4
		// retries, and 1 URL gives 3.
		int retry = urllist.size();
		if(retry <= 1)
			retry = 3;
		sHjHttpTask = new HjHttpTask(hjsanguo.getGarvivikActivity(), retry, urllist);
		sHjHttpTask.setOutTimes(15000, 30000);
		sHjHttpTask.doGet(listener, url);
	}
}
