// Stand-in for the help-desk SDK's initializer (the real SDK is not available here): does nothing.
package com.kf5sdk.init;

import android.content.Context;

public class KF5SDKInitializer {

	public static void initialize(Context context) {
	}
}
