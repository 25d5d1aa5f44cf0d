/*
 * Stores and reads the app's local SQLite data: doctors, patients, paired device identifiers, a
 * recycle list of removed devices, timestamped measurement records and a scratch export table. A
 * DataBaseHelper built in the constructor supplies the connection, and open() must run before any
 * other method because every query goes through the shared db field. Insert methods write one row
 * each from ContentValues. Read methods either return an open Cursor for the caller to consume and
 * close, or walk the rows themselves and fill static lists on Constant, clearing them first so
 * each call replaces the previous result. Export works in two steps: geteportdata copies matching
 * records into EXPORTTABLE, and getexportvalues reads them back.
 */
package com.lorverio.ivital.localrepository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DataBaseAdapter {

	/**
	 * Null until open() succeeds; every query and insert below dereferences it, so calling any of
	 * them before open() throws a NullPointerException.
	 */
	public SQLiteDatabase db;
	private final Context context;
	private DataBaseHelper dbHelper;
	public static final String DATABASE_NAME = "ivital.db";
	static final int DATABASE_VERSION = 2;

	/**
	 * Schema strings for each table. Every column except the autoincrement key is TEXT NOT NULL,
	 * so numbers and timestamps are stored as strings and an insert with a null value for any
	 * listed column is rejected.
	 */
	static final String DATABASE_CREATE_DOCTOR = "create table "
			+ "DOCTORTABLE" + "( " + "DRID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "DRNAME" + "  TEXT NOT NULL," + "DRMAIL" + " TEXT NOT NULL,"
			+ "DRPHONE" + "  TEXT NOT NULL); ";

	static final String DATABASE_CREATE_MACID = "create table "
			+ "MACIDTABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "DEVNAME" + "  TEXT NOT NULL," + "DEVID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "TIMESTAMP" + "  TEXT NOT NULL,"
			+ "DTYPE" + " TEXT NOT NULL); ";

	static final String DATABASE_CREATE_DELETEDMACID = "create table "
			+ "DELETEDMACIDTABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "DEVNAME" + "  TEXT NOT NULL," + "DEVID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "TIMESTAMP" + "  TEXT NOT NULL,"
			+ "DTYPE" + " TEXT NOT NULL); ";

	static final String DATABASE_CREATE_PATIENT = "create table "
			+ "PATIENTTABLE" + "( " + "PATID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PATNAME" + "  TEXT NOT NULL," + "PATIID" + " TEXT NOT NULL,"
			+ "PATUHID" + "  TEXT NOT NULL," + "BEDNO" + " TEXT NOT NULL,"
			+ "DOB" + " TEXT NOT NULL," + "GENDER" + " TEXT NOT NULL,"
			+ "DOCTOR" + " TEXT NOT NULL); ";

	/**
	 * The ECG, RR, BPM, KG, SpO2 and generic measurement tables share one column layout: patient
	 * name and id, the day string in DATE, a display time in GRAPHDATE and LISTDATE, the
	 * epoch-millisecond TIMESTAMP, the type code DTYPE, raw DATA, filtered FDATA and ESCALATION.
	 */
	static final String DATABASE_CREATE_ECGDATA = "create table "
			+ "ECGDATATABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PATNAME" + "  TEXT NOT NULL," + "PATIID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "GRAPHDATE" + "  TEXT NOT NULL,"+ "LISTDATE" + "  TEXT NOT NULL,"
			+ "TIMESTAMP" + "  TEXT NOT NULL," + "DTYPE" + " TEXT NOT NULL,"+ "DATA" + " TEXT NOT NULL," + "FDATA" + " TEXT NOT NULL,"+ "ESCALATION" + " TEXT NOT NULL); ";

	static final String DATABASE_CREATE_RRDATA = "create table "
			+ "RRDATATABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PATNAME" + "  TEXT NOT NULL," + "PATIID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "GRAPHDATE" + "  TEXT NOT NULL,"+ "LISTDATE" + "  TEXT NOT NULL,"
			+ "TIMESTAMP" + "  TEXT NOT NULL," + "DTYPE" + " TEXT NOT NULL,"+ "DATA" + " TEXT NOT NULL," + "FDATA" + " TEXT NOT NULL,"+ "ESCALATION" + " TEXT NOT NULL); ";

	static final String DATABASE_CREATE_BPMDATA = "create table "
			+ "BPMDATATABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PATNAME" + "  TEXT NOT NULL," + "PATIID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "GRAPHDATE" + "  TEXT NOT NULL,"+ "LISTDATE" + "  TEXT NOT NULL,"
			+ "TIMESTAMP" + "  TEXT NOT NULL," + "DTYPE" + " TEXT NOT NULL,"+ "DATA" + " TEXT NOT NULL," + "FDATA" + " TEXT NOT NULL,"+ "ESCALATION" + " TEXT NOT NULL); ";
	
	static final String DATABASE_CREATE_KGDATA = "create table "
			+ "KGDATATABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PATNAME" + "  TEXT NOT NULL," + "PATIID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "GRAPHDATE" + "  TEXT NOT NULL,"+ "LISTDATE" + "  TEXT NOT NULL,"
			+ "TIMESTAMP" + "  TEXT NOT NULL," + "DTYPE" + " TEXT NOT NULL,"+ "DATA" + " TEXT NOT NULL," + "FDATA" + " TEXT NOT NULL,"+ "ESCALATION" + " TEXT NOT NULL); ";
	
	static final String DATABASE_CREATE_SPODATA = "create table "
			+ "SPODATATABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PATNAME" + "  TEXT NOT NULL," + "PATIID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "GRAPHDATE" + "  TEXT NOT NULL,"+ "LISTDATE" + "  TEXT NOT NULL,"
			+ "TIMESTAMP" + "  TEXT NOT NULL," + "DTYPE" + " TEXT NOT NULL,"+ "DATA" + " TEXT NOT NULL," + "FDATA" + " TEXT NOT NULL,"+ "ESCALATION" + " TEXT NOT NULL); ";

	static final String DATABASE_CREATE_DATA = "create table "
			+ "DATATABLE" + "( " + "SID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PATNAME" + "  TEXT NOT NULL," + "PATIID" + " TEXT NOT NULL,"
			+ "DATE" + "  TEXT NOT NULL," + "GRAPHDATE" + "  TEXT NOT NULL,"
			+ "LISTDATE" + "  TEXT NOT NULL," + "TIMESTAMP" + "  TEXT NOT NULL,"
			+ "DTYPE" + " TEXT NOT NULL,"+ "DATA" + " TEXT NOT NULL," + "FDATA" + " TEXT NOT NULL,"+ "ESCALATION" + " TEXT NOT NULL); ";
	
	/**
	 * Holds flattened rows for export; it has no key, so identical rows can coexist and repeated
	 * copies pile up until deleteallexport clears them.
	 */
	static final String DATABASE_CREATE_EXPORT = "create table "
			+ "EXPORTTABLE" + "( "+ "DATETIME" + "  TEXT NOT NULL," + "DATA" + " TEXT NOT NULL); ";
	
	public static final String TABLE_EXPORT = "EXPORTTABLE";

	public static final int NAME_COLUMN = 1;

	/**
	 * Only builds the helper; no connection is opened here, so the adapter is unusable until
	 * open() is called.
	 */
	public DataBaseAdapter(Context _con) {
		context = _con;
		dbHelper = new DataBaseHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Returns this so construction and opening can be chained; getWritableDatabase may throw
	 * SQLException if the file cannot be opened.
	 */
	public DataBaseAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires a prior open(); afterwards db still references the closed connection, so further
	 * queries fail until open() is called again.
	 */
	public void close() {
		db.close();
	}

	public SQLiteDatabase getDatabaseInstance() {
		return db;
	}

	/**
	 * IF NOT EXISTS makes repeated calls harmless; the index on DTYPE serves the many DATATABLE
	 * lookups that filter by type.
	 */
	public void createIndex() {
		final String DATABASE_INDEX = "CREATE INDEX IF NOT EXISTS DATA ON `DATATABLE` (DTYPE) ";
		db.execSQL(DATABASE_INDEX);
	}

	/**
	 * SQLiteDatabase.insert returns -1 instead of throwing on failure, and the result is discarded
	 * here, so a null argument hitting a NOT NULL column leaves no row and no error for the
	 * caller.
	 */
	public void insertdoc(String drname,String drmail,String drphone) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("DRNAME", drname);
		initialValues.put("DRMAIL", drmail);
		initialValues.put("DRPHONE", drphone);
		
		db.insert("DOCTORTABLE", null, initialValues);
	}
	
	/**
	 * The patient is stored with the doctor as plain text, not as a reference to a DOCTORTABLE
	 * row, so renaming or deleting a doctor leaves this value unchanged.
	 */
	public void insertpatient(String patname, String patiid, String patnuhid, String bedno, String dob, String gender, String doctor) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("PATNAME", patname);
		initialValues.put("PATIID", patiid);
		initialValues.put("PATUHID", patnuhid);
		initialValues.put("BEDNO", bedno);
		initialValues.put("DOB", dob);
		initialValues.put("GENDER", gender);
		initialValues.put("DOCTOR", doctor);
		
		db.insert("PATIENTTABLE", null, initialValues);
	}
	
	/**
	 * The timestamp must be a decimal epoch-millisecond string: Long.parseLong throws
	 * NumberFormatException before anything is written if it is not. The same formatted time goes
	 * into both GRAPHDATE and LISTDATE.
	 */
	public void insertdata(String patname, String patiid, String date, String timestamp, String dtype, String data, String filtereddata, String escalation, Context con) {
		
		long flongdate = Long.parseLong(timestamp);
		String gettime = BaseActivity.getGraphTime(flongdate);
		
		ContentValues initialValues = new ContentValues();

		initialValues.put("PATNAME", patname);
		initialValues.put("PATIID", patiid);
		initialValues.put("DATE", date);
		initialValues.put("TIMESTAMP", timestamp);
		initialValues.put("DTYPE", dtype);
		initialValues.put("DATA", data);
		initialValues.put("FDATA", filtereddata);
		initialValues.put("ESCALATION", escalation);
		initialValues.put("GRAPHDATE", gettime);
		initialValues.put("LISTDATE", gettime);

		db.insert("DATATABLE", null, initialValues);
	}
	
	/**
	 * Same row layout and timestamp rule as insertdata, but written to SPODATATABLE.
	 */
	public void insertSpO2Data(String patname, String patiid, String date, String timestamp, String dtype, String data, String filtereddata, String escalation, Context con) {
		
		long flongdate = Long.parseLong(timestamp);
		String gettime = BaseActivity.getGraphTime(flongdate);
		
		ContentValues initialValues = new ContentValues();

		initialValues.put("PATNAME", patname);
		initialValues.put("PATIID", patiid);
		initialValues.put("DATE", date);
		initialValues.put("TIMESTAMP", timestamp);
		initialValues.put("DTYPE", dtype);
		initialValues.put("DATA", data);
		initialValues.put("FDATA", filtereddata);
		initialValues.put("ESCALATION", escalation);
		initialValues.put("GRAPHDATE", gettime);
		initialValues.put("LISTDATE", gettime);

		db.insert("SPODATATABLE", null, initialValues);
	}
	
	/**
	 * Same row layout and timestamp rule as insertdata, but written to BPMDATATABLE.
	 */
	public void insertBpmData(String patname, String patiid, String date, String timestamp, String dtype, String data, String filtereddata, String escalation, Context con) {
		
		long flongdate = Long.parseLong(timestamp);
		String gettime = BaseActivity.getGraphTime(flongdate);
		
		ContentValues initialValues = new ContentValues();

		initialValues.put("PATNAME", patname);
		initialValues.put("PATIID", patiid);
		initialValues.put("DATE", date);
		initialValues.put("TIMESTAMP", timestamp);
		initialValues.put("DTYPE", dtype);
		initialValues.put("DATA", data);
		initialValues.put("FDATA", filtereddata);
		initialValues.put("ESCALATION", escalation);
		initialValues.put("GRAPHDATE", gettime);
		initialValues.put("LISTDATE", gettime);

		db.insert("BPMDATATABLE", null, initialValues);
	}

	public void insertexportdata(String datetime, String data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("DATETIME", datetime);
		initialValues.put("DATA", data);
		db.insert("EXPORTTABLE", null, initialValues);
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table and
	 * the result is 0 rather than an error.
	 */
	public int getdataexist() {
		Cursor c = db.rawQuery("select count(*) from `DATATABLE`", null);
		c.moveToFirst();
		int countdigit = c.getInt(0);
		c.close();
		return countdigit;
	}
	
	/**
	 * Nothing prevents the same DEVID being stored twice; callers can check getdeviceexist first.
	 */
	public void insertdevicemac(String devicename, String deviceid, String date, String timestamp, String dtype) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("DEVNAME", devicename);
		initialValues.put("DEVID", deviceid);
		initialValues.put("DATE", date);
		initialValues.put("TIMESTAMP", timestamp);
		initialValues.put("DTYPE", dtype);

		db.insert("MACIDTABLE", null, initialValues);
	}
	
	/**
	 * Results go to Constant.devicelist, which is cleared first, and the method itself always
	 * returns null. TIMESTAMP is TEXT, so the ORDER BY compares strings: epoch-millisecond values
	 * of equal digit count sort newest first, but "999" would sort above "1000".
	 */
	public String getAllDevices() {
		Constant.devicelist.clear();
		String sql = "SELECT * FROM `MACIDTABLE` ORDER BY TIMESTAMP DESC ";
		Cursor c = db.rawQuery(sql, new String[] {});
		// moveToFirst returns false on an empty table, which skips the do-while and leaves the
		// list empty instead of reading from an invalid row.
		if (c.moveToFirst())
		{
			do
			{
				String devicename = c.getString(c.getColumnIndex("DEVNAME"));
				String deviceid = c.getString(c.getColumnIndex("DEVID"));
				String date = c.getString(c.getColumnIndex("DATE"));
				String timestamp = c.getString(c.getColumnIndex("TIMESTAMP"));
				String dtype = c.getString(c.getColumnIndex("DTYPE"));
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("devname", devicename);
				maplist.put("devid", deviceid);
				maplist.put("date", date);
				maplist.put("timestamp", timestamp);
				maplist.put("devtype", dtype);
				
				Constant.devicelist.add(maplist);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
        /**
         * Removes every row with this DEVID, including duplicates, and does nothing if none match.
         */
        public void deletedevice(String deviceid){
		String where="DEVID = ?";
		db.delete("MACIDTABLE", where, new String[]{String.valueOf(deviceid)});
	}
	
	/**
	 * Mirrors insertdevicemac into the parallel table of removed devices, so the same device can
	 * be recorded here after deletedevice drops it from MACIDTABLE.
	 */
	public void insertdeletedmac(String devicename, String deviceid, String date, String timestamp, String dtype) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("DEVNAME", devicename);
		initialValues.put("DEVID", deviceid);
		initialValues.put("DATE", date);
		initialValues.put("TIMESTAMP", timestamp);
		initialValues.put("DTYPE", dtype);

		db.insert("DELETEDMACIDTABLE", null, initialValues);
	}
	
	public void deletedeleteddevice(String deviceid){
		String where="DEVID = ?";
		db.delete("DELETEDMACIDTABLE", where, new String[]{String.valueOf(deviceid)});
	}
	
	/**
	 * Returns 0 without querying when the connection is closed, so a 0 does not by itself prove
	 * the device is absent.
	 */
	public int getdeleteddeviceexist(String deviceid) {
		int countdigit = 0;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select count(*) from `DELETEDMACIDTABLE` where DEVID = ?", new String[]{String.valueOf(deviceid)});
			c.moveToFirst();
			countdigit = c.getInt(0);
			c.close();
		}
		return countdigit;
	}
	
	/**
	 * Type "0" averages the filtered FDATA column and any other type the raw DATA column. SQLite
	 * converts the TEXT values to numbers for AVG: rows "72" and "80" give "76.0". With no
	 * matching rows AVG yields NULL, so the method returns null.
	 */
	public String getDataAVG(String date, String patiid, String dtype){
		Cursor cursor = null;
		if(dtype.equals("0"))
			cursor = db.rawQuery("SELECT AVG(FDATA) FROM DATATABLE Where DTYPE = ? AND DATE = ? AND PATIID = ?", new String[]{dtype, String.valueOf(date), String.valueOf(patiid)});
		else
			cursor = db.rawQuery("SELECT AVG(DATA) FROM DATATABLE Where DTYPE = ? AND DATE = ? AND PATIID = ?", new String[]{dtype, String.valueOf(date), String.valueOf(patiid)});
		String average = null;
		if(cursor.moveToFirst()){
			average = cursor.getString(0);
		}
		cursor.close();
		
		return average;
	}

	/**
	 * Same closed-connection behaviour as getdeleteddeviceexist: 0 can mean either no match or no
	 * open database.
	 */
	public int getdeviceexist(String deviceid) {
		int countdigit = 0;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select count(*) from `MACIDTABLE` where DEVID = ?", new String[]{String.valueOf(deviceid)});
			c.moveToFirst();
			countdigit = c.getInt(0);
			c.close();
		}
		return countdigit;
	}
	
	/**
	 * Results go to Constant.doctorlist, newest insert first by DRID, and the method always
	 * returns null.
	 */
	public String getalldoctors() {
		Constant.doctorlist.clear();
		String sql = "SELECT * FROM `DOCTORTABLE` ORDER BY DRID DESC ";
		Cursor c = db.rawQuery(sql, new String[] {});
		if (c.moveToFirst())
		{
			do
			{
				String drname = c.getString(c.getColumnIndex("DRNAME"));
				String drmail = c.getString(c.getColumnIndex("DRMAIL"));
				String drphone = c.getString(c.getColumnIndex("DRPHONE"));
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("drname", drname);
				maplist.put("drmail", drmail);
				maplist.put("drphone", drphone);
				
				Constant.doctorlist.add(maplist);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
	/**
	 * The old phone number is used as the row key, so every doctor sharing that number is
	 * overwritten, and a phone that matches nothing changes no rows.
	 */
	public void updateDoctorDetails(String olddrpne,String drname,String drmail,String drphone) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("DRNAME", drname);
		contentValues.put("DRMAIL", drmail);
		contentValues.put("DRPHONE", drphone);
		db.update("DOCTORTABLE", contentValues, "DRPHONE=?", new String[]{String.valueOf(olddrpne)});
	}
	
	/**
	 * Deletes every doctor row with this phone number, since DRPHONE has no uniqueness constraint.
	 */
	public void deletedoctor(String drphone){
		String where="DRPHONE = ?";
		db.delete("DOCTORTABLE", where, new String[]{String.valueOf(drphone)});
	}
	
	public int getdoctorexist(String drphone) {
		Cursor c = db.rawQuery("select count(*) from `DOCTORTABLE` where DRPHONE = ?", new String[]{String.valueOf(drphone)});
		c.moveToFirst();
		int countdigit = c.getInt(0);
		c.close();
		return countdigit;
	}
	
	/**
	 * Besides the lookup, this clears the three shared graph lists, so calling it also empties any
	 * chart data loaded earlier.
	 */
	public String getselecteddoc(String drphone) {
		Constant.datalist.clear();
		Constant.fwgraphlist.clear();
		Constant.xaxis_value.clear();
		
		String drname = null;
		
		String sql = "SELECT * FROM `DOCTORTABLE` where DRPHONE = ?";
		Cursor c = db.rawQuery(sql, new String[] {String.valueOf(drphone)});
		// If several doctors share the phone, the loop overwrites drname on each row and the last
		// row returned wins; with no match it stays null.
		if (c.moveToFirst())
		{
			do
			{
				drname = c.getString(c.getColumnIndex("DRNAME"));
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return drname;
	}
	
	
	
	/**
	 * Chooses the table from the type code: "0" DATATABLE, "1" SPODATATABLE, "2" BPMDATATABLE. The
	 * code is concatenated into the SQL, so only these fixed values are expected here.
	 */
	public int getdataexist(String dataType) {
		String sql = "";
		if(dataType.equals("0"))
			sql = "select count(*) from `DATATABLE` where DTYPE = "+dataType;
		else if(dataType.equals("1"))
			sql = "select count(*) from `SPODATATABLE` where DTYPE = "+dataType;
		else if(dataType.equals("2"))
			sql = "select count(*) from `BPMDATATABLE` where DTYPE = "+dataType;
		
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int countdigit = c.getInt(0);
		c.close();
		return countdigit;
	}
	
	/**
	 * Mode 0 returns every row of the chosen table and mode 1 only rows whose DATE equals the
	 * given day; SID DESC puts the latest inserts first. Any other mode, or a mode 1 type other
	 * than "0" to "2", returns null, and the caller owns and must close any Cursor returned.
	 */
	public Cursor getDatasCursor(String dataType, String date, int mode){
		if(mode == 0){
			String sql = "";
			if(dataType.equals("0"))
				sql = "SELECT * FROM `DATATABLE` ORDER BY SID DESC";
			else if(dataType.equals("1"))
				sql = "SELECT * FROM `SPODATATABLE` ORDER BY SID DESC";
			else if(dataType.equals("2"))
				sql = "SELECT * FROM `BPMDATATABLE` ORDER BY SID DESC";
			
			return db.rawQuery(sql, new String[] {});
		}else if(mode == 1){
			if(dataType.equals("0")){
				String sql = "select * from DATATABLE where DATE=? and DTYPE=? ORDER BY SID DESC";
				return db.rawQuery(sql, new String[]{date,dataType});
			}else if(dataType.equals("1")){
				String sql = "select * from SPODATATABLE where DATE=? and DTYPE=? ORDER BY SID DESC";
				return db.rawQuery(sql, new String[]{date,dataType});
			}else if(dataType.equals("2")){
				String sql = "select * from BPMDATATABLE where DATE=? and DTYPE=? ORDER BY SID DESC";
				return db.rawQuery(sql, new String[]{date,dataType});
			}
		}
		
		return null;
	}
	
	/**
	 * Clears the shared graph lists and returns the raw cursor without filling them; date and
	 * isfilter do not affect the query. The caller must close the cursor.
	 */
	public Cursor getdatasCursor(String dataType, String date, boolean isfilter) {
		
		Constant.datalist.clear();
		Constant.fwgraphlist.clear();
		Constant.xaxis_value.clear();
		
		
		String sql = "SELECT * FROM `DATATABLE` where DTYPE = ? ORDER BY SID DESC";
		
		Cursor c = db.rawQuery(sql, new String[] {String.valueOf(dataType)});
		
		return c;
	}
	
	/**
	 * Fills three parallel lists from DATATABLE rows of one type, newest first: xaxis_value holds
	 * display times, fwgraphlist maps xaxis (raw timestamp), yaxis (value) and date (display
	 * time), and datalist keeps timestamp and value. isfilter chooses FDATA over DATA. It always
	 * returns null.
	 */
	public String getdatas(String dataType, String date, boolean isfilter) {
		
		Constant.datalist.clear();
		Constant.fwgraphlist.clear();
		Constant.xaxis_value.clear();
		
		String sql = "SELECT * FROM `DATATABLE` where DTYPE = ? ORDER BY SID DESC";
		
		Cursor c = db.rawQuery(sql, new String[] {String.valueOf(dataType)});
		if (c.moveToFirst())
		{
			do
			{
				String timestamp = c.getString(c.getColumnIndex("TIMESTAMP"));
				String data = null;
				if(isfilter)
					data = c.getString(c.getColumnIndex("FDATA"));
				else
					data = c.getString(c.getColumnIndex("DATA"));
				
				
				// The format has no year, so readings from different years format alike; epoch
				// millis are shown in the device's default time zone, e.g. "05/03 14:07:09".
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
				// A non-numeric TIMESTAMP throws here and leaves the lists partly filled with the
				// rows already read, because the cursor is then never closed or finished.
				long flong = Long.parseLong(timestamp);
				String formatdate = sdf.format(new Date(flong));
				String gettime = formatdate;	
				
				Constant.xaxis_value.add(gettime);
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("xaxis", timestamp);
				maplist.put("yaxis", data);
				maplist.put("date", gettime);
				
				Constant.fwgraphlist.add(maplist);
				
				HashMap<String, String> maplist2 = new HashMap<String, String>();
				maplist2.put("timestamp", timestamp);
				maplist2.put("data", data);

				Constant.datalist.add(maplist2);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
	/**
	 * Same list filling as getdatas but limited to rows whose DATE string equals the given day.
	 */
	public String getdatasdate(String dataType, String date, boolean isfilter) {
		
		Constant.datalist.clear();
		Constant.fwgraphlist.clear();
		Constant.xaxis_value.clear();
		
		String sql = "select * from DATATABLE where DATE=? and DTYPE=? ORDER BY SID DESC";
		
		Cursor c = db.rawQuery(sql, new String[] {date,dataType});
		if (c.moveToFirst())
		{
			do
			{
				String timestamp = c.getString(c.getColumnIndex("TIMESTAMP"));
				String data = null;
				if(isfilter)
					data = c.getString(c.getColumnIndex("FDATA"));
				else
					data = c.getString(c.getColumnIndex("DATA"));
				
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
				long flong = Long.parseLong(timestamp);
				String formatdate = sdf.format(new Date(flong));
				String gettime = formatdate;	
				
				Constant.xaxis_value.add(gettime);
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("xaxis", timestamp);
				maplist.put("yaxis", data);
				maplist.put("date", gettime);
				
				Constant.fwgraphlist.add(maplist);
				
				HashMap<String, String> maplist2 = new HashMap<String, String>();
				maplist2.put("timestamp", timestamp);
				maplist2.put("data", data);

				Constant.datalist.add(maplist2);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
	/**
	 * Fills the separate spo lists so they can coexist with the general graph lists. Rows are read
	 * from DATATABLE by type, always using DATA, and the date argument does not affect the query.
	 */
	public String getspodatas(String dataType, String date) {
		
		Constant.spodatalist.clear();
		Constant.spographlist.clear();
		Constant.spoxaxis_value.clear();
		
		String sql = "SELECT * FROM `DATATABLE` where DTYPE = ? ORDER BY SID DESC";
		
		Cursor c = db.rawQuery(sql, new String[] {String.valueOf(dataType)});
		if (c.moveToFirst())
		{
			do
			{
				String timestamp = c.getString(c.getColumnIndex("TIMESTAMP"));
				String data = c.getString(c.getColumnIndex("DATA"));
				
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
				long flong = Long.parseLong(timestamp);
				String formatdate = sdf.format(new Date(flong));
				String gettime = formatdate;	
				
				Constant.spoxaxis_value.add(gettime);
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("xaxis", timestamp);
				maplist.put("yaxis", data);
				
				Constant.spographlist.add(maplist);
				
				HashMap<String, String> maplist2 = new HashMap<String, String>();
				maplist2.put("timestamp", timestamp);
				maplist2.put("data", data);

				Constant.spodatalist.add(maplist2);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
	/**
	 * As getspodatas but limited to rows whose DATE matches; the date is bound first and the type
	 * second, matching the placeholder order.
	 */
	public String getspodatasdate(String dataType, String date) {
		
		Constant.spodatalist.clear();
		Constant.spographlist.clear();
		Constant.spoxaxis_value.clear();
		
		String sql = "select * from DATATABLE where DATE=? and DTYPE=? ORDER BY SID DESC";
		
		Cursor c = db.rawQuery(sql, new String[] {date,dataType});
		if (c.moveToFirst())
		{
			do
			{
				String timestamp = c.getString(c.getColumnIndex("TIMESTAMP"));
				String data = c.getString(c.getColumnIndex("DATA"));
				
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
				long flong = Long.parseLong(timestamp);
				String formatdate = sdf.format(new Date(flong));
				String gettime = formatdate;	
				
				Constant.spoxaxis_value.add(gettime);
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("xaxis", timestamp);
				maplist.put("yaxis", data);
				
				Constant.spographlist.add(maplist);
				
				HashMap<String, String> maplist2 = new HashMap<String, String>();
				maplist2.put("timestamp", timestamp);
				maplist2.put("data", data);

				Constant.spodatalist.add(maplist2);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
	/**
	 * Fills the hr lists from DATATABLE rows of the given type, raw DATA only; the date argument
	 * does not affect the query.
	 */
	public String gethrdatas(String dataType, String date) {
		
		Constant.hrdatalist.clear();
		Constant.hrgraphlist.clear();
		Constant.hrxaxis_value.clear();
		
		String sql = "SELECT * FROM `DATATABLE` where DTYPE = ? ORDER BY SID DESC";
		
		Cursor c = db.rawQuery(sql, new String[] {String.valueOf(dataType)});
		if (c.moveToFirst())
		{
			do
			{
				String timestamp = c.getString(c.getColumnIndex("TIMESTAMP"));
				String data = c.getString(c.getColumnIndex("DATA"));
				
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
				long flong = Long.parseLong(timestamp);
				String formatdate = sdf.format(new Date(flong));
				String gettime = formatdate;	
				
				Constant.hrxaxis_value.add(gettime);
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("xaxis", timestamp);
				maplist.put("yaxis", data);
				
				Constant.hrgraphlist.add(maplist);
				
				HashMap<String, String> maplist2 = new HashMap<String, String>();
				maplist2.put("timestamp", timestamp);
				maplist2.put("data", data);

				Constant.hrdatalist.add(maplist2);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
	/**
	 * As gethrdatas but limited to one DATE value.
	 */
	public String gethrdatasdate(String dataType, String date) {
		
		Constant.hrdatalist.clear();
		Constant.hrgraphlist.clear();
		Constant.hrxaxis_value.clear();
		
		String sql = "select * from DATATABLE where DATE=? and DTYPE=? ORDER BY SID DESC";
		
		Cursor c = db.rawQuery(sql, new String[] {date,dataType});
		if (c.moveToFirst())
		{
			do
			{
				String timestamp = c.getString(c.getColumnIndex("TIMESTAMP"));
				String data = c.getString(c.getColumnIndex("DATA"));
				
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
				long flong = Long.parseLong(timestamp);
				String formatdate = sdf.format(new Date(flong));
				String gettime = formatdate;	
				
				Constant.hrxaxis_value.add(gettime);
				
				HashMap<String, String> maplist = new HashMap<String, String>();
				maplist.put("xaxis", timestamp);
				maplist.put("yaxis", data);
				
				Constant.hrgraphlist.add(maplist);
				
				HashMap<String, String> maplist2 = new HashMap<String, String>();
				maplist2.put("timestamp", timestamp);
				maplist2.put("data", data);

				Constant.hrdatalist.add(maplist2);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		return null;
	}
	
	
	/**
	 * GROUP BY collapses the rows to one per distinct DATE for the given type; the caller must
	 * close the returned cursor.
	 */
	public Cursor getDatesCursor(String mode){
		String SQL = "SELECT DATE FROM `DATATABLE` WHERE DTYPE = ? GROUP BY DATE ORDER BY SID DESC";
		Cursor c = db.rawQuery(SQL, new String[] {String.valueOf(mode)});
		return c;
	}
	
	/**
	 * Fills Constant.date_list with distinct day strings from the table chosen by the same
	 * "0"/"1"/"2" code as getdataexist, and always returns null.
	 */
	public String getdates(String mode) {
		Constant.date_list.clear();
		
		String sql = "";
		
		if(mode.equals("0"))
			sql = "SELECT DISTINCT DATE FROM `DATATABLE` ORDER BY SID DESC";
		else if(mode.equals("1"))
			sql = "SELECT DISTINCT DATE FROM `SPODATATABLE` ORDER BY SID DESC";
		else if(mode.equals("2"))
			sql = "SELECT DISTINCT DATE FROM `BPMDATATABLE` ORDER BY SID DESC";

		Cursor c = db.rawQuery(sql, new String[] {});
		if (c.moveToFirst()) {
			do {
				String date = c.getString(c.getColumnIndex("DATE"));

				Constant.date_list.add(date);

			} while (c.moveToNext());
		}

		c.close();

		return null;
	}
	
	/**
	 * Empties only DOCTORTABLE; the name does not cover the other tables.
	 */
	public void deleteall(){
		db.execSQL("delete from DOCTORTABLE");
	}
	
	public int getcountofval() {
		Cursor c = db.rawQuery("select count(*) from DOCTORTABLE", null);
		c.moveToFirst();
		int countdigit = c.getInt(0);
		c.close();
		return countdigit;
	}
	
	/**
	 * Copies every DATATABLE row of the given type into EXPORTTABLE as a formatted time and raw
	 * DATA, then returns how many rows were copied. It does not clear EXPORTTABLE first, so
	 * calling it twice without deleteallexport doubles the export. The date argument does not
	 * affect the query.
	 */
	public int geteportdata(String mode, String date){
		String f_data = "";
		int rowcount = 0;
		String query = "SELECT * FROM `DATATABLE` where DTYPE = ?";
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(mode)});
		rowcount = cursor.getCount();
		if (rowcount == 0) {
			rowcount = 0;
		}
		else
			rowcount = cursor.getCount();
		
		if (cursor.moveToFirst()) {

			do {

				String timestamp = cursor.getString(cursor
						.getColumnIndex("TIMESTAMP"));

				String data = cursor.getString(cursor
						.getColumnIndex("DATA"));

				f_data = data;

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
				long flong = Long.parseLong(timestamp);
				String formatdate = sdf.format(new Date(flong));
				String gettime = formatdate;
				// Each row is a separate insert outside any transaction, so a failure midway
				// leaves the rows copied so far in EXPORTTABLE.
				insertexportdata(gettime, f_data);

			} while (cursor.moveToNext());
		}

		// Close the cursor
		cursor.close();
		return rowcount;
		
	}
	
	/**
	 * Mode 1 filters by the static Constant.slctedDate rather than a parameter, so that field must
	 * be set before the call; other modes return null.
	 */
	public Cursor getExportDatas(String dataType, int mode){
		
		if(mode == 0){
			String sql = "SELECT * FROM `DATATABLE` where DTYPE = ? ORDER BY SID DESC";
			return db.rawQuery(sql, new String[] {String.valueOf(dataType)});
		}else if(mode == 1){
			String sql = "select * from DATATABLE where DATE=? and DTYPE=? ORDER BY SID DESC";
			return db.rawQuery(sql, new String[]{Constant.slctedDate,dataType});
		}
		
		return null;
	}
	
	/**
	 * Returns every EXPORTTABLE row whatever date is passed; the caller must close the cursor.
	 */
	public Cursor getexportvalues(String date) {

		String query = "SELECT * FROM EXPORTTABLE";

		Cursor cursor = db.rawQuery(query, new String[] {});

		return cursor;

	}
	
	/**
	 * Call before geteportdata when a fresh export is wanted, since that method only appends.
	 */
	public void deleteallexport(){
		db.execSQL("delete from EXPORTTABLE");
	}

	/**
	 * Replaces the helper and reopens; any exception is caught and dropped, so on failure db keeps
	 * its previous value.
	 */
	private void isDBOpen() {
		try {

			dbHelper = new DataBaseHelper(context, DATABASE_NAME,
					null, DATABASE_VERSION);

			open();
		} catch (Exception e) {

		}
	}

	/**
	 * Same as isDBOpen but builds the helper from the passed context instead of the stored one.
	 */
	private void openDB(Context con) {
		try {
			dbHelper = new DataBaseHelper(con, DATABASE_NAME, null,
					DATABASE_VERSION);
			open();
		} catch (Exception e) {

		}
	}
}
