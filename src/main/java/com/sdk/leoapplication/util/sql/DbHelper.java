/*
 * Stores previously logged-in accounts in one SQLite table keyed by uid, one row per account.
 * getInstance binds a single helper to the SDK's current Application. saveUser inserts or replaces
 * a row; getAllUser reads the rows newest first; removeUser and resetPassword change rows by uid.
 * SQLiteOpenHelper creates the table on the first database open.
 */
package com.sdk.leoapplication.util.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sdk.leoapplication.SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号列表（SQLite），最近登录的在前
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "leo_sdk_user.db";
    private static final String TABLE = "user";
    /**
     * The shared helper. It is only read or replaced inside the synchronized getInstance.
     */
    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * 绑定 SDK 初始化时的 Application，重新初始化换了 Application 时重建
     */
    public static synchronized DbHelper getInstance() {
        Context app = SDK.getInstance().getApplication();
        // Compares by reference: when init has set a different Application object, a new helper is
        // built for it, so each helper's context always matches the SDK's.
        if (instance == null || instance.context != app) {
            instance = new DbHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because uid is the PRIMARY KEY, replace overwrites an account's row instead of adding a
        // duplicate.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, username TEXT, password TEXT, token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存登录的账号；不带密码（token 登录）时保留已存的密码
     */
    public void saveUser(UserData user) {
        SQLiteDatabase db = getWritableDatabase();
        String password = user.password;
        // An empty or null password means a login without a password. The password already stored
        // for this uid is then kept; with no row yet, the column is written as NULL.
        if (TextUtils.isEmpty(password)) {
            Cursor cursor = db.rawQuery("SELECT password FROM " + TABLE + " WHERE uid = ?", new String[]{user.uid});
            if (cursor.moveToFirst()) {
                password = cursor.getString(0);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("username", user.username);
        values.put("password", password);
        values.put("token", user.token);
        // replace 删除旧行再插入，新行的 rowid 最大，列表因此按最近登录排序
        db.replace(TABLE, null, values);
    }

    public List<UserData> getAllUser() {
        List<UserData> list = new ArrayList<>();
        // rowid DESC returns the most recently replaced row first. The column order matches the
        // UserData constructor: username, password, token, uid.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT username, password, token, uid FROM " + TABLE + " ORDER BY rowid DESC", null);
        while (cursor.moveToNext()) {
            list.add(new UserData(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return list;
    }

    public void removeUser(UserData user) {
        // An unknown uid deletes nothing.
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{user.uid});
    }

    public void resetPassword(String uid, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        // update changes only an existing row; for an unknown uid nothing is written and no row is
        // created.
        getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{uid});
    }
}
