/*
 * JobService whose every run sends AlarmReceiver an explicit broadcast with no extras, so that it
 * picks a greeting by the current time.
 */
package top.statussaver.app.notification

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.util.Log
import top.statussaver.common.utils.LogUtil

@SuppressLint("NewApi")
class NotificationService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "NotificationService onStart ")
        }

        sendBroadcast(Intent(applicationContext, AlarmReceiver::class.java))
        // Returning false tells JobScheduler the work is already done, and onStopJob's false asks
        // for no retry.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }
}
