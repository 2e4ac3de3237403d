// Stand-in for the store's licence server, which can't be had here: it refuses every check.
package com.android.vending.licensing;

import android.util.Log;

public class LicenseChecker {
	public boolean checkAccess() {
		Log.i("LicenseChecker", "licence check refused");
		return false;
	}
}
