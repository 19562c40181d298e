/*
 * Gates three MainActivity actions behind runtime permissions. Each ...WithPermissionCheck method
 * runs its action at once when every listed permission is held; otherwise it requests the
 * permissions under request code 0, 1 or 2. An answer reaches the action only when MainActivity
 * passes it to onRequestPermissionsResult. That method maps the code back to the same permission
 * set and picks launch, denied or never-ask-again.
 */
package cn.renridex.screencast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
	/**
	 * Each code pairs with one permission array. The literal codes in the requestPermissions calls
	 * and in the switch repeat these values, so changing one means changing all three places.
	 */
	private static final int REQUEST_LAUNCHAUDIO = 0;
	private static final String[] PERMISSION_LAUNCHAUDIO = new String[]{"android.permission.RECORD_AUDIO"};
	private static final int REQUEST_LAUNCHAUDIORECORD = 1;
	private static final String[] PERMISSION_LAUNCHAUDIORECORD = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
	private static final int REQUEST_LAUNCHRECORD = 2;
	private static final String[] PERMISSION_LAUNCHRECORD = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

	private MainActivityPermissionsDispatcher() {
	}

	public static void launchAudioRecordWithPermissionCheck(@NonNull MainActivity target) {
		// hasSelfPermissions needs every permission in the array; if either of the two is missing,
		// both are requested again under code 1.
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHAUDIORECORD)) {
			target.launchAudioRecord();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHAUDIORECORD, 1);
		}
	}

	public static void launchAudioWithPermissionCheck(@NonNull MainActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHAUDIO)) {
			target.launchAudio();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHAUDIO, 0);
		}
	}

	public static void launchRecordWithPermissionCheck(@NonNull MainActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHRECORD)) {
			target.launchRecord();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHRECORD, 2);
		}
	}

	public static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 0:
				// Runs the action only when every requested permission was granted.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.launchAudio();
				} else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHAUDIO)) {
					target.onNeverAskAgainAudio();
				} else {
					target.onDeniedAudio();
				}
				break;
			case 1:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.launchAudioRecord();
				} else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHAUDIORECORD)) {
					target.onNeverAskAgainAudioRecord();
				} else {
					target.onDeniedAudioRecord();
				}
				break;
			case 2:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.launchRecord();
				} else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHRECORD)) {
					target.onNeverAskAgainRecord();
				} else {
					target.onDeniedRecord();
				}
				break;
			// Results for request codes other than these three are ignored.
			default:
				break;
		}
	}
}
