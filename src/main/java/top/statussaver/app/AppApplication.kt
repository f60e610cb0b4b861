/*
 * Application start-up that reports the device's country codes as an analytics event and fetches
 * server-defined greeting texts into shared preferences. onCreate runs recordCountry first, which
 * is synchronous, then initConfig, whose network request finishes later on an IO thread. The
 * stored title and summary pairs are what AlarmReceiver reads when it builds its morning, noon and
 * night notifications, so until a fetch succeeds those notifications use their built-in defaults.
 */
package top.statussaver.app

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.StrictMode
import android.telephony.TelephonyManager
import android.util.Log
import io.reactivex.schedulers.Schedulers
import top.statussaver.app.api.ConfigApi
import top.statussaver.common.BaseApplication
import top.statussaver.common.http.RetrofitFactory
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SpUtil
import top.statussaver.common.utils.SystemUtil
import top.statussaver.status.util.SpConstants
import java.util.Locale

class AppApplication : BaseApplication() {

    @SuppressLint("CheckResult")
    private fun initConfig() {
        // the greeting texts AlarmReceiver shows: type 1, 2, 3 = morning, noon, night (its extras)
        RetrofitFactory.getInstance().create(ConfigApi::class.java).getNotificationConfig(SystemUtil.headInfo)
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                response.data?.forEach {
                    // Entries with any other type reach return@forEach, which skips only that
                    // entry and moves on to the next one; a null data list writes nothing at all.
                    val keys = when (it.type) {
                        1 -> arrayOf(SpConstants.SP_KEY_MORNING_NOTIFICATION_TITLE, SpConstants.SP_KEY_MORNING_NOTIFICATION_SUMMARY)
                        2 -> arrayOf(SpConstants.SP_KEY_NOON_NOTIFICATION_TITLE, SpConstants.SP_KEY_NOON_NOTIFICATION_SUMMARY)
                        3 -> arrayOf(SpConstants.SP_KEY_NIGHT_NOTIFICATION_TITLE, SpConstants.SP_KEY_NIGHT_NOTIFICATION_SUMMARY)
                        else -> return@forEach
                    }
                    // No observeOn is applied, so these preference writes run on the IO thread; on
                    // failure only a log line is written and any earlier stored texts stay in
                    // place.
                    SpUtil.putStringValue(this, SpConstants.SP_NAME_STATUS, keys[0], it.title)
                    SpUtil.putStringValue(this, SpConstants.SP_NAME_STATUS, keys[1], it.summary)
                }
            }, { LogUtil.e("initConfig error: ${it.localizedMessage}") })
    }

    /**
     * 统计用户的国家信息
     */
    private fun recordCountry() {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        val simIso = "sim country Iso, SimCountryIso:" + (if (tm.simCountryIso == null) "" else tm.simCountryIso)
        if (LogUtil.DEBUG) {
            Log.e(LogUtil.TAG, simIso)
        }
        val countryStr = "sim country Iso, country:" + if (Locale.getDefault().country == null) "" else Locale.getDefault().country
        if (LogUtil.DEBUG) {
            Log.e(LogUtil.TAG, countryStr)
        }
        val networkIso = "sim country iso, NetworkCountryIso:" + if (tm.networkCountryIso == null) "" else tm.networkCountryIso
        if (LogUtil.DEBUG) {
            Log.e(LogUtil.TAG, networkIso)
        }
        val bundle = Bundle()
        // The value joins locale country, SIM country and network country with double underscores,
        // and each null becomes an empty string, e.g. "US__us__us", or "DE____" when both SIM and
        // network codes are empty.
        bundle.putString("status_country_code", (if (Locale.getDefault().country == null) "" else Locale.getDefault().country) +
                "__" + (if (tm.simCountryIso == null) "" else tm.simCountryIso) + "__" +
                (if (tm.networkCountryIso == null) "" else tm.networkCountryIso))
        SystemUtil.traceSystemEvent("user_country", this, bundle)
    }

    override fun onCreate() {
        super.onCreate()
        // An empty VmPolicy builder enables no checks, so this replaces any earlier VM policy and
        // no VM-level StrictMode violations are reported.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        recordCountry()
        initConfig()
    }
}
