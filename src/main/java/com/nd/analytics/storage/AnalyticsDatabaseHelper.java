/*
 * Keeps one SQLite helper for the AnalyticsDB database, created by the first getInstance call and
 * returned to every later caller. onCreate builds two tables with the same columns,
 * table_analytics and table_analytics_unfinish, and takes the column names by index from COLUMNS.
 * query passes the read to a TableQueryTask on a worker thread, and the rows come back only
 * through ResultCallback. deleteDatabase and databaseExists work on the database file path
 * directly.
 */
package com.nd.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.analytics.common.utils.Logger2;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.analytics.model.entity.BaseSingleEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库
 */
public class AnalyticsDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * 表结构字段.</br>
	 */
	final static List<String> COLUMNS = new ArrayList<String>();

	static {
		// createTables reads these names by position, so the order of the adds decides each
		// column's type and width; for example, index 1 (event_id) becomes varchar(36).
		COLUMNS.add("session_id");// 表中列名0
		COLUMNS.add("event_id");// 列名1
		COLUMNS.add("identity_code");// 列名2
		COLUMNS.add("target");// 列名3
		COLUMNS.add("extra");// 列名4
		COLUMNS.add("begin_time");// 列名5
		COLUMNS.add("end_time");// 列名6
		COLUMNS.add("category");// 列名7
	}

	/**
	 * This is the context of the first getInstance caller, because the helper is a single shared
	 * instance; it is used for file paths and logging.
	 */
	Context context;
	/**
	 * It is volatile so that the double-checked locking in getInstance publishes a fully built
	 * helper to other threads.
	 */
	private static volatile AnalyticsDatabaseHelper instance;

	private AnalyticsDatabaseHelper(Context context) {
		// SQLiteOpenHelper compares version 3 with the stored version to decide whether onCreate
		// or onUpgrade runs.
		this(context, "AnalyticsDB", null, 3);
	}

	private AnalyticsDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * 获取数据库访问帮助类，单例模式.</br>
	 * 
	 * @param context
	 *            上下文对象
	 * @return {@link AnalyticsDatabaseHelper}
	 */
	public static AnalyticsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (AnalyticsDatabaseHelper.class) {
				// It is checked again inside the lock because another thread may have created the
				// instance after the first check.
				if (instance == null) {
					instance = new AnalyticsDatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 删除数据库.</br>
	 */
	public void deleteDatabase() {
		// Only the main file found by this name is removed, and nothing happens when the file is
		// absent.
		File file = context.getDatabasePath("AnalyticsDB");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 判断数据库是否存在.</br>
	 * 
	 * @return 存在true,不存在false
	 */
	public boolean databaseExists() {
		return context.getDatabasePath("AnalyticsDB")
				.exists();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据库表
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only logs the version change and alters no table, so the existing schema
		// stays as it is.
		Logger2.info(context, "AnalyticsDB", "数据库版本更新:"
				+ oldVersion + "->" + newVersion);
	}

	/**
	 * Every column is not null and has a default, so an insert that leaves out a column stores ''
	 * or 0 for it.
	 */
	private void createTables(SQLiteDatabase db) {
		// 创建应用统计公用表
		db.execSQL("create table table_analytics(id integer primary key autoincrement,"
				+ COLUMNS.get(0) + " varchar(50) not null default '',"
				+ COLUMNS.get(1) + " varchar(36) not null default '',"
				+ COLUMNS.get(2) + " varchar(50) not null default '',"
				+ COLUMNS.get(3) + " varchar(255) not null default '',"
				+ COLUMNS.get(4) + " varchar(255) not null default '',"
				+ COLUMNS.get(5) + " integer not null default '0',"
				+ COLUMNS.get(6) + " integer not null default '0',"
				+ COLUMNS.get(7) + " varchar(32) not null default '');");
		// 创建应用统计未完结成公用表
		db.execSQL("create table table_analytics_unfinish(id integer primary key autoincrement,"
				+ COLUMNS.get(0) + " varchar(50) not null default '',"
				+ COLUMNS.get(1) + " varchar(36) not null default '',"
				+ COLUMNS.get(2) + " varchar(50) not null default '',"
				+ COLUMNS.get(3) + " varchar(255) not null default '',"
				+ COLUMNS.get(4) + " varchar(255) not null default '',"
				+ COLUMNS.get(5) + " integer not null default '0',"
				+ COLUMNS.get(6) + " integer not null default '0',"
				+ COLUMNS.get(7) + " varchar(32) not null default '');");
	}

	/**
	 * 通用查询.</br>
	 * 
	 * @param tableName
	 *            表名字符串
	 */
	private void queryTable(final String tableName,
			final ResultCallback<List<BaseSingleEntity>> callback) {
		ThreadUtils.runOnSubThread(new TableQueryTask(this, callback, tableName));
	}

	/**
	 * 查询所有数据.</br>
	 * 
	 * @param callback
	 *            结果回调
	 */
	public void query(final AnalyticsDatabaseHelper.ResultCallback<List<BaseSingleEntity>> callback) {
		// Only table_analytics is read here.
		queryTable("table_analytics", callback);
	}

	public static interface ResultCallback<T> {

		/**
		 * 执行成功.</br>
		 * 
		 * @param result
		 *            返回结果
		 */
		void onSuccess(T result);

		/**
		 * 执行失败.</br>
		 * 
		 * @param errorCode
		 *            错误码
		 * @param errorMessage
		 *            错误信息
		 */
		void onFailure(int errorCode, String errorMessage);
	}
}
