// Stand-in for the game SDK's callback interface (the SDK is a third-party sign-in and billing
// service that no registry serves): just the members EeFn uses.
package com.eefngame.multisdk.api;

import android.os.Bundle;

public interface EEFN_Listener
{
	void onSuccess(Bundle bundle);

	void onFailture(int statusCode, String message);
}
