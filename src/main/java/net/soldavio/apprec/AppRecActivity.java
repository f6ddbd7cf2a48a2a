/*
 * Sets up the main screen: on creation it records installed apps, starts a first-time data build
 * when the install-record store is empty, sets the install and delete button backgrounds, and
 * preloads an exit ad that the back key shows instead of closing; the ad is ended on destroy.
 */
package net.soldavio.apprec;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import jp.telteza.sdk.Bead;

import net.soldavio.apprec.db.InstRec;
import net.soldavio.apprec.util.MakeFirst;

public class AppRecActivity extends AppRecBaseActivity {

	private Bead mBeadExit = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setInstalledApps();
		
		// No install records yet: build the initial data in the background
		InstRec instRec = new InstRec(getApplicationContext());
		if(instRec.countAll() == 0){
			MakeFirst makeFirst = new MakeFirst();
			makeFirst.makeStart(AppRecActivity.this, new Handler()).start();
		}
		
		Button btn_install = (Button) findViewById(R.id.btn_install);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_install.setBackgroundResource(R.drawable.inst2);
		btn_delete.setBackgroundResource(R.drawable.del);

		// Requesting here, before any back press, lets onBackPressed show an ad already loaded.
		mBeadExit = Bead.createExitInstance("YOUR_BEAD_EXIT_SID",
				Bead.ContentsOrientation.Auto);
		mBeadExit.requestAd(AppRecActivity.this);
	}
	
	@Override
	public void onBackPressed() {
		// Show the exit ad instead of closing directly
		mBeadExit.showAd(AppRecActivity.this);
	}

	@Override
	protected void onDestroy() {
		if (mBeadExit != null)
			mBeadExit.endAd();
		
		super.onDestroy();
	}
}
