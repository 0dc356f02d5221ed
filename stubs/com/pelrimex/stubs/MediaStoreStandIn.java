/*
 * Serves tracks from one in-memory SQLite table, ignoring the uri except to append new row ids on
 * insert.
 */
package com.pelrimex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

/**
 * Stand-in for the device's media store, which answers MediaStore's authority on a phone and which
 * nothing answers under Robolectric: one SQLite table of audio tracks with the columns that
 * MusicLibraryPlugin reads. Register it with Robolectric.setupContentProvider and fill it through
 * the ContentResolver's insert.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.ARTIST + " TEXT, "
                + Media.TITLE + " TEXT, " + Media.DURATION + " INTEGER, " + Media.DATA + " TEXT, "
                + Media.ALBUM + " TEXT, " + Media.ALBUM_ID + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public String getType(Uri uri) {
        // The real media store answers getType, delete and update; here each one throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
