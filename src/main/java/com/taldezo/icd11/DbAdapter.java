/*
 * Wraps the app's SQLite database, which holds a code table (chapter number and name, code, name
 * and a fav flag) and a chapter table (chapter number and name). open must run before any other
 * method, because it creates the helper and sets sqlDb, which every query and update uses. The two
 * insert methods seed the tables from raw text resources, each inside one transaction. Every fetch
 * method returns a raw cursor already moved to its first row, ready for SimpleCursorAdapter or
 * direct column reads.
 */
package com.taldezo.icd11;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbAdapter {
    public static String dbname = "icd10db";
    public static String dbTable = "icd10table";
    public static String dbTableChp = "icd10tablechp";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables and
     * recreates them empty.
     */
    public static int dbversion = 1;

    private DatabaseHelper dbHelper;
    private final Context context;
    private SQLiteDatabase sqlDb;


    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, dbname, null, dbversion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The data columns have no declared type, so SQLite stores values as given. Seeded
            // rows leave fav NULL, which does not match fav == 1 until updateFav sets it.
            String sqlCode = "CREATE TABLE IF NOT EXISTS "+dbTable+" (_id INTEGER PRIMARY KEY autoincrement, nobab, namabab, kode, nama, fav)";
            db.execSQL(sqlCode);

            String sqlChp = "CREATE TABLE IF NOT EXISTS "+dbTableChp+" (_id INTEGER PRIMARY KEY autoincrement, nobab, namabab)";
            db.execSQL(sqlChp);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            String query1 = "DROP TABLE IF EXISTS "+dbTable;
            db.execSQL(query1);
            String query2 = "DROP TABLE IF EXISTS "+dbTableChp;
            db.execSQL(query2);
            // Rebuilding through onCreate keeps both schemas in one place.
            onCreate(db);
        }
    }

    public DbAdapter(Context ctx){ this.context = ctx; }

    /**
     * The first getWritableDatabase call on a device creates the file and runs onCreate; returning
     * this lets callers chain.
     */
    public DbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        sqlDb = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes sqlDb, so open must be called again before further queries.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * fav 1 marks the row as a favorite and 0 clears it; an id that matches no row changes
     * nothing.
     */
    public void updateFav(int fav,int id){
        ContentValues contentValues = new ContentValues();
        contentValues.put("fav",fav);
        sqlDb.update(dbTable,contentValues,
                "_id"+"="+id,null );
    }

    // Each line of the raw file is "nobab;namabab;kode;nama"
    public void insert(Context context) {
        BufferedReader reader = null;
        InputStream inputStream;

        inputStream = context.getResources().openRawResource(R.raw.sampel);
        reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = null;
        // Each line becomes its own INSERT: the line "1;X;1A;Y" yields values ('1','X','1A','Y')
        // after this prefix.
        String sql ="INSERT INTO "+dbTable+" (nobab, namabab, kode, nama) values ";
        try {
            String line;
            // All inserts share one transaction, committed when setTransactionSuccessful is
            // followed by endTransaction.
            sqlDb.beginTransaction();
            while (((line = reader.readLine()) != null)){
                sb = new StringBuilder(sql);
                // A line needs at least four fields or indexing spl throws; extra fields are
                // ignored.
                String[] spl = line.split(";");
                sb.append("('" + spl[0] + "',")
                        .append("'" + spl[1] + "',")
                        .append("'" + spl[2] + "',")
                        .append("'" + spl[3] + "'")
                        .append(");");
                sqlDb.execSQL(sb.toString());
            }
            sqlDb.setTransactionSuccessful();
            sqlDb.endTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Code reads this flag and seeds only while it is still 0.
        SharedPreferences data = context.getSharedPreferences("GUDANG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("status", 1);
        editor.commit();
    }

    // Each line of the raw file is "nobab;namabab"
    public void insertChapter(Context context) {
        BufferedReader reader = null;
        InputStream inputStream;
        inputStream = context.getResources().openRawResource(R.raw.chapter);
        reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = null;
        // Same scheme as insert with two fields per line, so "1;X" gives values ('1','X'). This
        // method sets no flag, so it relies on being called alongside insert.
        String sql ="INSERT INTO "+dbTableChp+" (nobab, namabab) values ";
        try {
            String line;
            sqlDb.beginTransaction();
            while (((line = reader.readLine()) != null)){
                sb = new StringBuilder(sql);
                String[] spl = line.split(";");
                sb.append("('" + spl[0] + "',")
                        .append("'" + spl[1] + "'")
                        .append(");");
                sqlDb.execSQL(sb.toString());
            }
            sqlDb.setTransactionSuccessful();
            sqlDb.endTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Cursor fetchAllChapterData() {
        String str = "SELECT * FROM "+dbTableChp;
        Cursor cursor = sqlDb.rawQuery(str,null);
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor fetchAllData(){
        String str = "SELECT * FROM "+dbTable;
        Cursor cursor = sqlDb.rawQuery(str,null);
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor fetchFavorite() throws SQLException {
        // SQLite treats == as equality, so this returns only rows whose fav is 1.
        String str = "SELECT * FROM "+dbTable+" WHERE fav == 1 ";
        Cursor cursor = sqlDb.rawQuery(str,null);
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor fetchStatusFavorite(int id) throws SQLException {
        // With the default idFav of 0 nothing matches, since autoincrement ids start at 1.
        String str = "SELECT * FROM "+dbTable+" WHERE _id ="+id;
        Cursor cursor = sqlDb.rawQuery(str,null);

        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor fetchCodeFromChapter(String nobab) throws SQLException {
        String str = "SELECT * FROM "+dbTable ;
        Cursor cursor;
        if(nobab ==null || nobab.length() ==0){
            cursor = sqlDb.rawQuery(str,null);
        } else
        {
            // LIKE without wildcards matches the whole value, case-insensitively for ASCII
            // letters.
            str = "SELECT * FROM "+dbTable+" WHERE nobab LIKE '"+nobab+"'" ;
            cursor = sqlDb.rawQuery(str,null);
        }
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor fetchdataby2filter(String query) throws SQLException {
        String str = "SELECT * FROM "+dbTable ;
        Cursor cursor;
        if(query ==null || query.length() ==0){
            cursor = sqlDb.rawQuery(str,null);
        } else
        {
            // The pattern is bound as a parameter and wrapped in %, so "a1" matches any nama or
            // kode containing it, ignoring ASCII case.
            str = "SELECT * FROM "+dbTable+" WHERE nama LIKE ? OR kode LIKE ?" ;
            String pattern = "%"+ query +"%";
            cursor = sqlDb.rawQuery(str,new String[]{pattern, pattern});
        }
        if(cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }


}
