/*
 * Defines the app's local SQLite schema: on first open it creates eleven tables, and on a version
 * bump it drops every one of them and rebuilds them empty. Callers construct it with a file name
 * and version, and SQLiteOpenHelper decides which callback to run when the database is first
 * opened.
 */
package com.lorverio.ivital.localrepository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {


    /**
     * Only stores the arguments; the file is not opened or created until getReadableDatabase or
     * getWritableDatabase is called, and raising version on a later build is what triggers
     * onUpgrade.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file does not yet exist; every column apart from the
        // autoincrement keys is TEXT NOT NULL, so an insert that leaves any of them null fails its
        // constraint.
        db.execSQL("create table DOCTORTABLE( DRID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DRNAME  TEXT NOT NULL,DRMAIL TEXT NOT NULL,DRPHONE  TEXT NOT NULL); ");

        db.execSQL("create table PATIENTTABLE( PATID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PATNAME  TEXT NOT NULL,PATIID TEXT NOT NULL,PATUHID  TEXT NOT NULL,BEDNO TEXT NOT NULL" +
                ",DOB TEXT NOT NULL,GENDER TEXT NOT NULL,DOCTOR TEXT NOT NULL); ");

        // DATATABLE and the five tables created after DELETEDMACIDTABLE share this exact column
        // layout; dates and timestamps are TEXT, so ORDER BY on them compares strings, not times.
        db.execSQL("create table DATATABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PATNAME  TEXT NOT NULL,PATIID TEXT NOT NULL,DATE  TEXT NOT NULL,GRAPHDATE  TEXT NOT NULL,LISTDATE  TEXT NOT NULL,TIMESTAMP " +
                " TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL,DATA TEXT NOT NULL,FDATA TEXT NOT NULL,ESCALATION TEXT NOT NULL); ");

        // MACIDTABLE and DELETEDMACIDTABLE have identical columns, so a row can be copied from one
        // to the other column for column.
        db.execSQL("create table MACIDTABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DEVNAME  TEXT NOT NULL,DEVID TEXT NOT NULL,DATE  TEXT NOT NULL,TIMESTAMP  TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL); ");

        // EXPORTTABLE declares no key, so duplicate DATETIME and DATA pairs are allowed and rows
        // are told apart only by SQLite's hidden rowid.
        db.execSQL("create table EXPORTTABLE( DATETIME  TEXT NOT NULL,DATA TEXT NOT NULL); ");
        db.execSQL("create table DELETEDMACIDTABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DEVNAME  TEXT NOT NULL,DEVID TEXT NOT NULL,DATE  TEXT NOT NULL,TIMESTAMP  TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL); ");
        db.execSQL("create table BPMDATATABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PATNAME  TEXT NOT NULL,PATIID TEXT NOT NULL,DATE  TEXT NOT NULL,GRAPHDATE  TEXT NOT NULL,LISTDATE  TEXT NOT NULL,TIMESTAMP " +
                " TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL,DATA TEXT NOT NULL,FDATA TEXT NOT NULL,ESCALATION TEXT NOT NULL); ");

        db.execSQL("create table SPODATATABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PATNAME  TEXT NOT NULL,PATIID TEXT NOT NULL,DATE  TEXT NOT NULL,GRAPHDATE  TEXT NOT NULL,LISTDATE  TEXT NOT NULL,TIMESTAMP " +
                " TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL,DATA TEXT NOT NULL,FDATA TEXT NOT NULL,ESCALATION TEXT NOT NULL); ");

        db.execSQL("create table KGDATATABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PATNAME  TEXT NOT NULL,PATIID TEXT NOT NULL,DATE  TEXT NOT NULL,GRAPHDATE  TEXT NOT NULL,LISTDATE  TEXT NOT NULL,TIMESTAMP " +
                " TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL,DATA TEXT NOT NULL,FDATA TEXT NOT NULL,ESCALATION TEXT NOT NULL); ");

        db.execSQL("create table ECGDATATABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PATNAME  TEXT NOT NULL,PATIID TEXT NOT NULL,DATE  TEXT NOT NULL,GRAPHDATE  TEXT NOT NULL,LISTDATE  TEXT NOT NULL,TIMESTAMP " +
                " TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL,DATA TEXT NOT NULL,FDATA TEXT NOT NULL,ESCALATION TEXT NOT NULL); ");

        db.execSQL("create table RRDATATABLE( SID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PATNAME  TEXT NOT NULL,PATIID TEXT NOT NULL,DATE  TEXT NOT NULL,GRAPHDATE  TEXT NOT NULL,LISTDATE  TEXT NOT NULL,TIMESTAMP " +
                " TEXT NOT NULL" +
                ",DTYPE TEXT NOT NULL,DATA TEXT NOT NULL,FDATA TEXT NOT NULL,ESCALATION TEXT NOT NULL); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than the
        // requested one, so this branch runs on each upgrade and all eleven tables are dropped,
        // losing every stored row.
        if (oldVersion < newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS DOCTORTABLE");
            db.execSQL("DROP TABLE IF EXISTS PATIENTTABLE");
            db.execSQL("DROP TABLE IF EXISTS DATATABLE");
            db.execSQL("DROP TABLE IF EXISTS MACIDTABLE");
            db.execSQL("DROP TABLE IF EXISTS EXPORTTABLE");
            db.execSQL("DROP TABLE IF EXISTS DELETEDMACIDTABLE");
            db.execSQL("DROP TABLE IF EXISTS BPMDATATABLE");
            db.execSQL("DROP TABLE IF EXISTS SPODATATABLE");
            db.execSQL("DROP TABLE IF EXISTS KGDATATABLE");
            db.execSQL("DROP TABLE IF EXISTS ECGDATATABLE");
            db.execSQL("DROP TABLE IF EXISTS RRDATATABLE");
        }
        // Recreating after the drops gives the same empty schema a fresh install gets; it depends
        // on the drops above, since the create statements have no IF NOT EXISTS and would fail on
        // tables still present.
        onCreate(db);
    }
}
