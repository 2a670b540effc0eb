package com.drateno.plugin.dmp.drateno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateno.plugin.dmp.drateno.constants.DmpEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The DMP events waiting for upload. An upload marks the events it sends as reported; a successful
 * one deletes just those, and the next upload sends again what is left.
 */
public class DmpDatabase extends SQLiteOpenHelper {

    public DmpDatabase(Context context) {
        super(context, "drateno_dmp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so ORDER BY id keeps insertion order even after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL,"
                + " reported INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertEvent(DmpEvent event) {
        ContentValues values = new ContentValues();
        values.put("data", event.toString());
        getWritableDatabase().insert("events", null, values);
    }

    /**
     * Marks every stored event as reported and gives their JSON, oldest first.
     */
    public List<String> markEventsReported() {
        // The update and the select share one transaction, so the list is exactly the rows just
        // marked. An empty table gives an empty list.
        SQLiteDatabase db = getWritableDatabase();
        List<String> events = new ArrayList<>();
        db.beginTransaction();
        try {
            // Rows still marked after a failed upload are marked again here and sent again.
            db.execSQL("UPDATE events SET reported = ?", new Object[]{1});
            try (Cursor cursor = db.rawQuery("SELECT data FROM events WHERE reported = ? ORDER BY id",
                    new String[]{"1"})) {
                while (cursor.moveToNext()) {
                    events.add(cursor.getString(0));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return events;
    }

    /**
     * Events inserted after markEventsReported keep reported = 0, so this delete leaves them for
     * the next upload.
     */
    public void deleteReportedEvents() {
        getWritableDatabase().delete("events", "reported = ?", new String[]{"1"});
    }
}
