/*
 * Reports whether an activity class is the base activity of any task that the activity manager
 * lists as running.
 */
package com.talviria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ComUtil {
	public static boolean isActivityRunning(Activity context, Class activityClass) {
		boolean bRun = false;

		try {
			ActivityManager manager = (ActivityManager)(context.getBaseContext()).getSystemService(Context.ACTIVITY_SERVICE);
			
	        // get a list of currently running tasks
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
	        for (ActivityManager.RunningTaskInfo task : tasks) {
	            // Compares the class's canonical name with each task's base activity class name,
	            // ignoring case; an activity higher up in a task does not count.
	            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
	            	bRun = true;
	            	break;
	            }
	        }
		} catch (Exception e) {
			// Any exception while querying is printed and leaves the result false.
			e.printStackTrace();
		}
		
        return bRun;
	}
}
