package com.galvador.gasdroid.DbSqlite;

import android.content.Context;
import android.widget.CheckBox;

/**
 * CheckBox carrying a caller-set integer id, which stays 0 until set_ID is called.
 */
public class CheckBoxDB extends CheckBox {

	private int _ID;

	public int get_ID() {
		return _ID;
	}


	public void set_ID(int _ID) {
		this._ID = _ID;
	}


	public CheckBoxDB(Context context) {
		super(context); 
	}
	 
 
}
