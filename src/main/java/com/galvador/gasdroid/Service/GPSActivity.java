/*
 * Activity that only shows the gps_layout screen; the notification from GPSService opens it.
 */
package com.galvador.gasdroid.Service;

import android.app.Activity;
import android.os.Bundle;

import com.galvador.gasdroid.R;

public class GPSActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_layout);
    }
}
