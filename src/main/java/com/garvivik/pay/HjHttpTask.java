/*
 * A one-shot AsyncTask. doGet stores the listener and starts the task. doInBackground runs the
 * tries through get, and then onPostExecute or onCancelled reports on the main thread. Set the
 * time-outs before doGet, since get reads them on the background thread.
 */
package com.garvivik.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// HTTP GETs in the background: retry tries, walking urls in order and starting over at the end,
// until the listener accepts a body; the last body goes to the listener on the main thread.
public class HjHttpTask extends AsyncTask<Void, Void, String>
{
	private static final String TAG = "HjHttpTask";
	private int retry;
	private ArrayList<String> urls;
	/**
	 * 0 means no time-out for HttpURLConnection, so without setOutTimes a silent server blocks a
	 * try indefinitely.
	 */
	private int connectTimeout = 0;
	private int readTimeout = 0;
	private HjHttpListener listener = null;
	private String url = null;

	public HjHttpTask(Context context, int retry, ArrayList<String> urls) {
		this.retry = retry;
		this.urls = urls;
	}

	// Time-outs in milliseconds.
	public void setOutTimes(int connect, int read) {
		connectTimeout = connect;
		readTimeout = read;
	}

	// url is used only where the list is empty.
	public void doGet(HjHttpListener listener, String url) {
		this.listener = listener;
		this.url = url;
		// An AsyncTask runs only once, so calling doGet a second time on the same task throws
		// IllegalStateException.
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;
		// The loop checks for a cancel only before each try, so a try already under way runs to
		// its end.
		for(int i = 0; i < retry && !isCancelled(); i++){
			// With retry 3 and urls [A, B], the tries go to A, B, A. A retry of 0 or less makes no
			// request and returns null.
			response = get(urls.isEmpty() ? url : urls.get(i % urls.size()));
			// The listener also sees the null from a failed try. If no try is accepted, the last
			// try's result is returned, so three refused tries give null.
			if(listener.onHjHttpCheckDataValid(response))
				break;
		}
		return response;
	}

	// A failed or refused request gives null.
	private String get(String address) {
		HttpURLConnection conn = null;
		try{
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// An error status makes getInputStream throw an IOException, so it gives null just as
			// a connection failure does.
			InputStream in = conn.getInputStream();
			try{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}finally{
				in.close();
			}
		}catch(IOException e){
			Log.d(TAG, "GET failed: " + e);
			return null;
		}finally{
			// Runs after success and after failure alike, so the connection is always released.
			if(conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String response) {
		listener.onHjHttpResponse(response);
	}

	@Override
	protected void onCancelled(String response) {
		listener.onHjHttpCancelled();
	}
}
