/*
 * Runs a started Android service that wakes once a minute on a main-thread Handler and posts local
 * notifications for a game. Each tick reads the clock and the shared preferences file
 * garvivikData. WARMPUSHTIPSTYPE picks which hours get a reminder. LOGINTIME, written by
 * saveLoginTIme through startPushService, drives a second reminder after several days without a
 * login. The last reminder hour is saved to the same file so a recreated service does not repeat
 * it, and the service stops itself on the first tick after isActive turns false.
 */
package com.garvivik.push;

import air.android.nuzhanxy88494.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Time;

import com.android.hjsanguo.hjsgwelcom;

public class PushActivity extends Service
{
	
	//service是否在允许状态中，默认为false
	boolean isActive = false;
	//handler处理
	Handler handler = null;
	//长时间没登上发的日提示计数
	int pushDayTipNum = 0;
	//日提示发出的日期，一天只发一次
	int pushDayTipDate = 0;
	//推送时间保留
	int pushYearNum = 0;
	int pushMonthNum = 0;
	int pushDateNum = 0;
	int pushHourNum = 0;
	
	/**
	 * Reschedules itself at the end of every active tick, so the chain lives only while isActive
	 * is true; the first tick after it turns false calls stopSelf and posts nothing more.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run()
		{
			if(isActive == false){
				stopSelf();
			}else{
				Time t = new Time();
				t.setToNow(); // 取得系统时间。
				int year = t.year;
				int month = t.month;
				int date = t.monthDay;
				int hour = t.hour; // 0-23
				int minute = t.minute;

				Long lastLoginTIme= 0l;
				Long timeDIs=0l;
				SharedPreferences preference = getSharedPreferences("garvivikData", MODE_PRIVATE);
				if(preference!=null){
					lastLoginTIme = preference.getLong("LOGINTIME",0);
				}
				// A LOGINTIME of 0 means no login time was ever saved; timeDIs then stays 0, which
				// skips the long-absence reminder below.
				if(lastLoginTIme>0){
					timeDIs = t.toMillis(true)-lastLoginTIme;
				}
				// Both switches default to 1 when absent. A warm type other than 1 or 2, or a day
				// type other than 1, turns that reminder off.
				int warmPushType =  preference.getInt("WARMPUSHTIPSTYPE",1);
				int dayLoginPushType =  preference.getInt("DAYLOGINPUSHTIPSTYPE",1);
				
				//处理push
				if(warmPushType == 1){
					// The tick runs every minute, so without this check every tick of a matching
					// hour would notify. At 9:00 the saved slot becomes 9, and the ticks from 9:01
					// to 9:59 are skipped. Year, month and day are compared too, so 9:00 on the
					// next day passes again.
					if((pushYearNum!=year)||(pushMonthNum!=month)||(pushDateNum!=date)||(pushHourNum!=hour)){
						//9点，12点，18点，22点去push
						if(hour == 9||hour == 12|| hour == 18|| hour == 22){
							pushYearNum = year;
							pushMonthNum = month;
							pushDateNum = date;
							pushHourNum = hour;
							// Saved before notifying, so a service recreated later in the same
							// hour reads this slot in onCreate and stays quiet.
							savePushTime();
							//提示
							pushWarmType();
						}
					}
				}else if(warmPushType == 2){
					if((pushYearNum!=year)||(pushMonthNum!=month)||(pushDateNum!=date)||(pushHourNum!=hour)){
						//12点，18点去push
						if(hour == 12|| hour == 18){
							pushYearNum = year;
							pushMonthNum = month;
							pushDateNum = date;
							pushHourNum = hour;
							savePushTime();

							pushWarmType();
						}
					}
				}
				//处理日登陆push
				if(dayLoginPushType==1){
					if(timeDIs>0){
						// The required absence grows by one day per tip sent: 3 days (259,200,000
						// ms) before the first tip, 4 days before the second, and so on.
						if(timeDIs >= 24*3600*1000*(pushDayTipNum+3)){
							
							// With four tips already sent, this tick may still send one more. The
							// next tick then stops the service, because isActive is now false.
							if(pushDayTipNum>=4)
								isActive = false;
							
							// Only the first tick from 12:30 to 12:59 of a day sends the tip.
							// pushDayTipNum and pushDayTipDate live in memory only and restart at 0
							// when the service is recreated.
							if(hour==12&&minute>=30&&pushDayTipDate!=date){
								pushDayTipDate = date;
								pushDayTipNum++;
								//提示
								pushDayType();
							}
						}
					}
				}
				handler.postDelayed(this, 60*1000);//每分钟执行一次runnable.
			}
			
		}
	};
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so the service cannot be bound and runs only when started.
		return null;
	}
	
	 @Override
     public void onCreate() {
            // Set before the first post so that the first tick does not stop the service.
            isActive = true;
            super.onCreate();
            if(handler==null)
            	handler = new Handler();
            // The first tick comes one minute after creation, not at once.
            if(handler!=null)
            	handler.postDelayed(runnable, 60*1000);//每分钟执行一次runnable.
            
            // Restores the last warm reminder slot written by savePushTime; all four fields read 0
            // on the first run.
            SharedPreferences preference = getSharedPreferences("garvivikData", MODE_PRIVATE);
            pushYearNum = preference.getInt("pushYearNum", 0);
            pushMonthNum = preference.getInt("pushMonthNum", 0);
            pushDateNum = preference.getInt("pushDateNum", 0);
            pushHourNum = preference.getInt("pushHourNum", 0);
    }
	 
	@Override
    public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            if(handler!=null){
            	// onCreate has posted it already: one runnable, so it ticks once a minute.
            	handler.removeCallbacks(runnable);
            	handler.postDelayed(runnable, 60*1000);//每分钟执行一次runnable.
            }
    }
	
	
	//长时间未登录推送提示

    public void pushDayType() {

    	// Nothing is posted while hjsgwelcom.getAppIsRunning() returns a value above 0.
    	if(hjsgwelcom.getAppIsRunning()>0){
    		//不在后台就不push
    	}else{
    	
	    	

            String ns = NOTIFICATION_SERVICE;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);


            int icon = R.drawable.icon_push;
            CharSequence tickerText = getString(R.string.push_text_Daylogincontent);
            long when = System.currentTimeMillis();


            Notification notification = new Notification();
            notification.icon = icon;
            notification.tickerText = tickerText;
            notification.when = when;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            //添加声音提示

            notification.defaults |= Notification.DEFAULT_SOUND;


            Context context = getApplicationContext();

            CharSequence contentTitle = getString(R.string.push_text_Daylogintitle);
            CharSequence contentText = getString(R.string.push_text_Daylogincontent);
            Intent notificationIntent = new Intent();
            notificationIntent.setClass(this, hjsgwelcom.class);


            // Tapping the notification opens hjsgwelcom, and FLAG_AUTO_CANCEL, set above, removes
            // the notification after the tap.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

            // Id 0 is shared with pushWarmType, so each new reminder replaces whichever one is
            // showing.
            mNotificationManager.notify(0, notification);
    	}
    }
    
  //非常态推送
    public void pushWarmType() {

    	// Builds the same notification as pushDayType, with only the title and text strings
    	// changed, and also posts it under id 0.
    	if(hjsgwelcom.getAppIsRunning()>0){
    		//不在后台就不push
    	}else{
    	
	    	
            String ns = NOTIFICATION_SERVICE;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);


            int icon = R.drawable.icon_push;
            CharSequence tickerText = getString(R.string.push_text_Warmcontent);
            long when = System.currentTimeMillis();


            Notification notification = new Notification();
            notification.icon = icon;
            notification.tickerText = tickerText;
            notification.when = when;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            //添加声音提示

            notification.defaults |= Notification.DEFAULT_SOUND;


            Context context = getApplicationContext();

            CharSequence contentTitle = getString(R.string.push_text_Warmtitle);
            CharSequence contentText = getString(R.string.push_text_Warmcontent);
            Intent notificationIntent = new Intent();
            notificationIntent.setClass(this, hjsgwelcom.class);


            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

            mNotificationManager.notify(0, notification);
    	}
    }
    
    /**
     * commit() writes synchronously, so the slot is stored before the caller posts the
     * notification.
     */
    public void savePushTime(){
		SharedPreferences preference=getSharedPreferences("garvivikData",MODE_PRIVATE);
		
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("pushYearNum", pushYearNum);
        editor.putInt("pushMonthNum", pushMonthNum);
        editor.putInt("pushDateNum", pushDateNum);
        editor.putInt("pushHourNum", pushHourNum);
        editor.commit();
	}
    
    /**
     * Stores the current time in milliseconds since 1970 under LOGINTIME; each tick subtracts it
     * from the clock to measure the time since the last login.
     */
    public static void saveLoginTIme(Context ctx){
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		Long tmpData = t.toMillis(true); // 到1970年到该时间的毫米数

		SharedPreferences preference = ctx.getSharedPreferences(
				"garvivikData", MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("LOGINTIME", tmpData);
		editor.commit();
	}
    
    /**
     * Records the login time first, so each call restarts the long-absence count. startService
     * runs onCreate only when the service is not yet running, and onStart on every call.
     */
    public static void startPushService(Context ctx){
		
		PushActivity.saveLoginTIme(ctx);
		
		//启动push的逻辑
		Intent intent=new Intent(); 
	    intent.setClass(ctx, PushActivity.class); 
	    ctx.startService(intent);
	}
}
