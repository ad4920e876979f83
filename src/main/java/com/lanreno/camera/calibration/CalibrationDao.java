package com.lanreno.camera.calibration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作类
 */
public class CalibrationDao {
	private SQLiteDatabase db = null;
	private final static String TABLENAME = "calibration_table"; //数据表名
	private Object args[] ;
	
	/**
	 * 构造方法
	 * @param db SQLiteDaBase对象
	 */
	public CalibrationDao(SQLiteDatabase db) {
		// Every method closes this database when it finishes, so the next call needs a newly
		// opened handle.
		this.db = db;
	}
	/**
	 * 保存数据
	 * @param name 标注名字
	 * @param cali_x 横向比例
	 * @param cali_y 纵向比例
	 */
	public void insert(String name,float cali_x,float cali_y){
		args = new Object[]{name,cali_x,cali_y};
		db.execSQL("insert into "+TABLENAME+
				    "(name ,cali_x,cali_y) values (?,?,?)", args);
		db.close();
	}
	
	public void delete(String name){
		args = new Object[]{name};
		db.execSQL("delete from "+TABLENAME+" where name = ?",args);
		db.close();
	}
	/**
	 * 查询数据
	 * @param name 标注名字
	 * @return 横向比例数组, 纵向比例数组 例 :【1,2】
	 */
	public float[] getCalibration(String name) {
		// Returned when no row matches. When several rows match, only the first is read.
		float[] cali = {1,1};
		String[] arg = {name};
		Cursor cursor = db.rawQuery("select id,name,cali_x,cali_y from "+TABLENAME+" where name = ?" , arg);
		if (cursor.moveToFirst()) {
			// Indexes 2 and 3 follow the select list order: id, name, cali_x, cali_y.
			cali[0] = cursor.getFloat(2);
			cali[1] = cursor.getFloat(3);
		}
		cursor.close();
		db.close();
		return cali;
	}

	/**
	 * 更新名字
	 * @param before 原名字
	 * @param after 新名字
	 */
	public void updateName(String before, String after) {
		// Arguments follow placeholder order, with the new name first. Every row with the old name
		// is renamed.
		args = new Object[] { after, before };
		db.execSQL("update " + TABLENAME + " set name =? where name = ? ",
				args);
		db.close();
	}
}
