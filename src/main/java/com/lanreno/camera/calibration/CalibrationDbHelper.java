package com.lanreno.camera.calibration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class CalibrationDbHelper extends SQLiteOpenHelper {
	
	private static final String DATABASENAME = "calibration.db";//数据库名
	/**
	 * Raising this value makes onUpgrade drop the table, which erases every stored calibration.
	 */
	private static final int DATABASEVERSION = 2;//数据库版本
	/**
	 * Must match CalibrationDao.TABLENAME. Name is not unique, so several rows may share one name.
	 */
	private static final String TABLENAME = "calibration_table";//数据库表名

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public CalibrationDbHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * 数据库创建方法
	 * @param db SQ对外提供查询对象
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建数据库表
		db.execSQL("CREATE TABLE "+TABLENAME+"(id\t\tINTEGER\t\t\tPRIMARY KEY ,"
					+ "name \tVARCHAR(50) \tNOT NULL ,"
					+ "cali_x  \tfloat\t\t\tNOT NULL ,"
					+ "cali_y   float\t\t\tNOT NULL"
					+ ")");
	}

	/**
	 * 数据库更新 先删除 后更新
	 * @param db SQ对外提供查询对象
	 * @param oldVersion 当前版本
	 * @param newVersion 更新后版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除当前数据表
		db.execSQL("DROP TABLE IF EXISTS "+TABLENAME);
		//重新创建表
		onCreate(db);
	}

}
