package com.priravan.common.persist.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the market's database helpers. Each helper owns one database file; the DAOs built on
 * it open the database through it.
 */
public abstract class AbstractDBHelper extends SQLiteOpenHelper {

    protected AbstractDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
