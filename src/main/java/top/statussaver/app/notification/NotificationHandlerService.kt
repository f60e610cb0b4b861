/*
 * Started service that sets up both delivery paths for the daily greetings: three daily repeating
 * wake-up alarms aimed at AlarmReceiver with extras 1, 2 and 3, and a periodic JobScheduler job
 * run by NotificationService. onStartCommand does both every time the service is started. Because
 * the alarm PendingIntents and the job id stay the same, a repeat start replaces the earlier
 * schedule rather than adding to it. It offers no binding.
 */
package top.statussaver.app.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.text.format.DateUtils
import android.util.Log
import top.statussaver.common.utils.Constants
import top.statussaver.common.utils.LogUtil
import java.util.Calendar
import java.util.Date

class NotificationHandlerService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Same midnight calculation as AlarmReceiver's: local midnight with seconds and milliseconds
     * cleared.
     */
    fun getStartOfDay(): Long {
        val pendingTime = Date()
        val startCalendar = Calendar.getInstance()
        startCalendar.time = pendingTime
        startCalendar.set(Calendar.HOUR_OF_DAY, 0)
        startCalendar.set(Calendar.MINUTE, 0)
        startCalendar.set(Calendar.SECOND, 0)
        return startCalendar.timeInMillis / 1000 * 1000
    }

    fun scheduleAlarms() {
        val startOfDay = getStartOfDay()
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent1 = Intent(this, AlarmReceiver::class.java)
        intent1.putExtra(Constants.EXTRA_PARAM_1, 1)
        val intent2 = Intent(this, AlarmReceiver::class.java)
        intent2.putExtra(Constants.EXTRA_PARAM_1, 2)
        val intent3 = Intent(this, AlarmReceiver::class.java)
        intent3.putExtra(Constants.EXTRA_PARAM_1, 3)

        // 8:30、13:30、22:30
        var morningPendingTime = startOfDay + 30600000L
        var noonPendingTime = startOfDay + 48600000L
        var nightPendingTime = startOfDay + 81000000L

        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "prepareNextNotification ${startOfDay + 3.06E07F}")
        }

        // Times that have already passed today move to tomorrow, so no first firing lies in the
        // past. At 15:00, morning and noon move to tomorrow's 8:30 and 13:30 while night stays at
        // today's 22:30; before 8:30 all three stay today.
        if (System.currentTimeMillis() >= morningPendingTime) {
            if (System.currentTimeMillis() < noonPendingTime) {
                morningPendingTime += DateUtils.DAY_IN_MILLIS
            } else if (System.currentTimeMillis() < nightPendingTime) {
                morningPendingTime += DateUtils.DAY_IN_MILLIS
                noonPendingTime += DateUtils.DAY_IN_MILLIS
            } else {
                morningPendingTime += DateUtils.DAY_IN_MILLIS
                noonPendingTime += DateUtils.DAY_IN_MILLIS
                nightPendingTime += DateUtils.DAY_IN_MILLIS
            }
        }
        // Distinct request codes 1, 2 and 3 keep the three PendingIntents separate; with
        // FLAG_UPDATE_CURRENT, setting an alarm again with an equal PendingIntent replaces the old
        // one.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                morningPendingTime,
                DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(
                this,
                1,
                intent1,
                PendingIntent.FLAG_UPDATE_CURRENT))
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                noonPendingTime,
                DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(
                this,
                2,
                intent2,
                PendingIntent.FLAG_UPDATE_CURRENT))
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                nightPendingTime,
                DateUtils.DAY_IN_MILLIS, PendingIntent.getBroadcast(
                this,
                3,
                intent3,
                PendingIntent.FLAG_UPDATE_CURRENT))
    }

    fun scheduleJob() {
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val builder = JobInfo.Builder(1,
                    ComponentName(this, NotificationService::class.java))
            //设置JobService的执行周期
            if (sdkVersion >= Build.VERSION_CODES.N) {
                // Runs every 30 minutes, from API 24 with a 5-minute flex window at the end of
                // each period; each run lets AlarmReceiver check the current time against its
                // 15-minute windows.
                builder.setPeriodic(DateUtils.MINUTE_IN_MILLIS * 30,
                        DateUtils.MINUTE_IN_MILLIS * 5)
            } else {
                builder.setPeriodic(DateUtils.MINUTE_IN_MILLIS * 30)
            }
            //设备重启后不保留该JobService
            builder.setPersisted(false)
            builder.setRequiresCharging(false)
            val info = builder.build()
            //开始定时执行该系统任务
            jobScheduler.cancel(1)
            jobScheduler.schedule(info)
        }
    }

    /**
     * 设置每日定时提醒，并注册周期性的 JobService 任务
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scheduleAlarms()
        scheduleJob()
        return super.onStartCommand(intent, flags, startId)
    }
}
