/*
 * Stand-in for the Bead exit-ad SDK, which no reachable registry serves. It fetches and shows no ad:
 * showAd offers only the way out that the exit ad gives, a dialog whose leave choice finishes the
 * activity and whose other choice closes the dialog.
 */
package jp.telteza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Bead {

	public enum ContentsOrientation {
		Auto
	}

	private AlertDialog dialog;

	private Bead() {
	}

	public static Bead createExitInstance(String sid, ContentsOrientation orientation) {
		return new Bead();
	}

	public void requestAd(Activity activity) {
	}

	public void showAd(final Activity activity) {
		dialog = new AlertDialog.Builder(activity)
				.setMessage("Exit?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						activity.finish();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	public void endAd() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
