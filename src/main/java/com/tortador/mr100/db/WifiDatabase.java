/*
 * Stores saved Wi-Fi networks in one SQLite table keyed by SSID, behind a single process-wide
 * helper. insert overwrites any row with the same SSID, contains checks for a row, and getAll
 * returns the rows as WifiNetwork objects ordered by rowid.
 */
package com.tortador.mr100.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortador.mr100.model.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks the user saved, kept in a SQLite database.
 */
public class WifiDatabase extends SQLiteOpenHelper {

    /**
     * Shared by every caller through getInstance; it is built from the application context, so it
     * keeps no activity alive.
     */
    private static WifiDatabase instance;

    private WifiDatabase(Context context) {
        super(context, "wifi.db", null, 1);
    }

    /**
     * synchronized so two threads calling at once cannot each build a helper; only the first
     * call's context is ever used.
     */
    public static synchronized WifiDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WifiDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE wifi (ssid TEXT PRIMARY KEY, password TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<WifiNetwork> getAll() {
        List<WifiNetwork> list = new ArrayList<>();
        // Ordering by rowid lists the networks in the order their rows were written.
        Cursor cursor = getReadableDatabase().query("wifi", new String[] { "ssid", "password", "type" },
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(new WifiNetwork(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public boolean contains(String ssid) {
        Cursor cursor = getReadableDatabase().query("wifi", new String[] { "ssid" }, "ssid = ?",
                new String[] { ssid }, null, null, null);
        try {
            // moveToFirst is true only when some row matched, so an empty result reads as not
            // saved.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insert(WifiNetwork network) {
        ContentValues values = new ContentValues();
        values.put("ssid", network.getSsid());
        values.put("password", network.getPassword());
        values.put("type", network.getType());
        // CONFLICT_REPLACE makes saving an SSID that is already stored overwrite its password and
        // type instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict("wifi", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
