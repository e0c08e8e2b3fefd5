package com.pelmetix.publicwifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that holds table datainfo, with columns in insertDatainfo's order.
 */
public class DataInfoHelper extends SQLiteOpenHelper {

	public DataInfoHelper(Context context) {
		super(context, "publicwifi.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// distance is REAL so that "order by distance" compares numbers.
		db.execSQL("CREATE TABLE datainfo (id INTEGER PRIMARY KEY AUTOINCREMENT, gu_nm TEXT, category TEXT, "
				+ "place_name TEXT, instl_x TEXT, instl_y TEXT, instl_div TEXT, distance REAL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
