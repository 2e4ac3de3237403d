/*
 * Builds the game screen from the main layout and connects it to the game view. The view gets this
 * activity, the package version, and either the saved state or a first-run popup. It is flagged
 * when the license check denies access. Orientation events reach the view only while the activity
 * is resumed, and the view writes its own state into the outgoing bundle.
 */
package com.syverel.engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.android.vending.licensing.LicenseChecker;

/**
 * The game's activity: shows the layout with the game's view, hands the view itself, its version,
 * the orientation sensor while resumed and the saved state.
 */
public class Startup extends Activity {
	myCanvas view;
	SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		view = (myCanvas) findViewById(R.id.game);
		view.setParentActivity(this);
		view.requestFocus();
		try {
			view.myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			view.myVersion = "";
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		if (savedInstanceState != null) {
			view.restoreState(savedInstanceState);
		} else {
			// Only a fresh start, with no saved bundle, queues the lite popup, which runs once the
			// view is attached.
			view.post(view.litePopup);
		}

		if (!new LicenseChecker().checkAccess()) {
			view.isIllegal = true;
			view.post(view.licPopup);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered here and removed in onPause, so tilt input stops while the
		// activity is not in front.
		sensorManager.registerListener(view, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(view);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		view.saveState(outState);
	}
}
