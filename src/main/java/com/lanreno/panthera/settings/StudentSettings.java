/*
 * Stores the student name and number in MMKV; both getters return an empty string when unset,
 * which WelcomeActivity treats as missing and replaces with Stu01 and 1.
 */
package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class StudentSettings {

    private static final String KEY_STUDENT_NAME = "com.lanreno.digilab.kv.StudentKV_name";
    private static final String KEY_STUDENT_NO = "com.lanreno.digilab.kv.StudentKV_no";

    public static void setName(String name) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_STUDENT_NAME, name);
    }

    public static String getName() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getString(KEY_STUDENT_NAME, "");
    }

    public static void setStudentNo(String no) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_STUDENT_NO, no);
    }

    /**
     * The number is kept as a string, so no numeric format is enforced here.
     */
    public static String getStudentNo() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getString(KEY_STUDENT_NO, "");
    }


}
