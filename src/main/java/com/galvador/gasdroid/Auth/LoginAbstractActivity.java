/*
 * Base activity that sends the user to the logon screen whenever the shared LoginApplication holds
 * no session id, checking on both create and resume. Otherwise it keeps the screen on and lifts
 * the keyguard. Subclasses read the session, mWyjazdId and device name through the protected
 * getters.
 */
package com.galvador.gasdroid.Auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvador.gasdroid.Login.LogonScreenActivity;
import com.galvador.gasdroid.Main.MyToast;

public abstract class LoginAbstractActivity extends Activity {
	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		// The check runs before super.onCreate, and finish() does not end this method, so the
 		// window flags and any subclass onCreate still run after a redirect.
 		checkLogin();
 		super.onCreate(savedInstanceState);
		
 		//Wymuszanie aby ekran nie był blokowany w skutek braku aktywności (akcji) użytkownika 
 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		
 		//Włączanie ekranu przy wyświetleniu aktywności 
 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
 		 
 		//Zdejmowanie blokady ekranu (keyguard)
 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
 	} 
 
 	
 	@Override
 	protected void onResume() { 
 		checkLogin();
 		super.onResume();
 	}
 	 
 	private void checkLogin() {
 		// The cast requires the manifest's application class to be LoginApplication; a null
 		// session id means the user is not logged in.
 		LoginApplication application = (LoginApplication) getApplication();
 		if (null == application.getSessionId()) {
 			Intent intent = new Intent(this, LogonScreenActivity.class);
 			startActivity(intent);
 			finish();
 		}
 	}
 
 	protected String getSessionId() {
 		LoginApplication application = (LoginApplication) getApplication();
 		return application.getSessionId();
 	}

	protected String getmWyjazdId() {
		return ((LoginApplication) getApplication()).getmWyjazdId();
	}
	
	protected String getmDeviceName() {
		return ((LoginApplication) getApplication()).getmDeviceName();
	}

	/** Shows a long toast from any thread. */
	protected void ShowToastOnUiThread(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MyToast(LoginAbstractActivity.this).Show(message, Toast.LENGTH_LONG);
			}
		});
	}

}
