/*
 * Shows a toast with a custom view. Show inflates R.layout.toast_layout, puts the cdg72 drawable
 * in its image and the caller's text in its text view, then centres it vertically for the given
 * duration.
 */
package com.galvador.gasdroid.Main;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.gasdroid.R;

public class MyToast {
	// Wyświetla własny Toast z ikoną aplikacji

	private Activity activity;

	public MyToast(Activity activity) {
		this.activity = activity;
	}

	/**
	 * lengthtime goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG, as this document's callers do with LENGTH_LONG.
	 */
	public void Show(String myText, int lengthtime) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// When the current activity layout has no toast_layout_root, findViewById returns null and
		// the layout is inflated without a parent.
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

		ImageView imageMyGrafik = (ImageView) layout
				.findViewById(R.id.imageTostLayout);
		imageMyGrafik.setImageResource(R.drawable.cdg72);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(myText);

		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(lengthtime);
		toast.setView(layout);
		toast.show();
	}
}
