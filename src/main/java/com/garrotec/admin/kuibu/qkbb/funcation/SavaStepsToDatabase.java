/*
 * Stores step counts as timestamped rows in tb_steps through MySQLiteDatabaseHelper, totals the
 * rows recorded after a start time and deletes rows older than a cutoff. Each insert runs on a new
 * background thread, so a total read straight after savaSteps may not include that insert yet.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.database.Cursor;
import android.util.Log;

public class SavaStepsToDatabase {

    MySQLiteDatabaseHelper mySQLiteDatabaseHelper = new MySQLiteDatabaseHelper();
    private Long time;
    private int savaSteps,steps;
    public void savaSteps(final int steps) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    // The time field is written by every insert thread, so concurrent saves
                    // overwrite it.
                    time = System.currentTimeMillis();
                    mySQLiteDatabaseHelper.insert(time,steps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * nowtime is only logged; the query bounds rows by starttime alone, strictly greater than it.
     */
    public int getStarToNowSteps(Long starttime, Long nowtime) {
        Log.e("starttime", "getStarToNowSteps: "+starttime );
        Log.e("nowtime", "getStarToNowSteps: "+nowtime );
        Cursor cursor = mySQLiteDatabaseHelper.selectCursor("select sum(demo_steps) " +
                "as total_steps from tb_steps where demo_time>" + starttime);
        savaSteps=0;
        Log.e( "cursor", "getStarToNowSteps: "+cursor.getCount() );
        // SUM without GROUP BY yields one row, so this loop adds once.
        while (cursor.moveToNext()) {
            savaSteps = savaSteps + cursor.getInt(cursor.getColumnIndex("total_steps"));
            Log.e("vvvv",String.valueOf( cursor.getInt(cursor.getColumnIndex("total_steps"))));
        }
        cursor.close();
        return savaSteps;
    }

    public void deleteDate(long time) {
         // Strict less-than keeps rows stamped exactly at time.
         mySQLiteDatabaseHelper.excuSQL("delete from tb_steps where demo_time <"+time);
    }
}
