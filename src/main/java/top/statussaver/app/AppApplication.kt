package top.statussaver.app

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.StrictMode
import android.telephony.TelephonyManager
import android.util.Log
import top.statussaver.common.BaseApplication
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SystemUtil
import java.util.Locale

class AppApplication : BaseApplication() {

    @SuppressLint("CheckResult")
    private fun initConfig() {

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
        bundle.putString("status_country_code", (if (Locale.getDefault().country == null) "" else Locale.getDefault().country) +
                "__" + (if (tm.simCountryIso == null) "" else tm.simCountryIso) + "__" +
                (if (tm.networkCountryIso == null) "" else tm.networkCountryIso))
        SystemUtil.traceSystemEvent("user_country", this, bundle)
    }

    override fun onCreate() {
        super.onCreate()
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        recordCountry()
        initConfig()
    }
}
