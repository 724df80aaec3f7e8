/*
 * HjHttpTask uses these callbacks to ask whether a body is good enough to stop, and to report the
 * result or a cancel.
 */
package com.garvivik.pay;

// Callbacks of HjHttpTask.
public interface HjHttpListener
{
	// The last body received (null when every try failed), on the main thread.
	void onHjHttpResponse(String response);

	void onHjHttpCancelled();

	// On the background thread after each try: true ends the tries.
	boolean onHjHttpCheckDataValid(String response);
}
