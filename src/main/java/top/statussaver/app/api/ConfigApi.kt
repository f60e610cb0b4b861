/*
 * Retrofit interface for the greeting notification request, which sends a head_info header and
 * returns a server envelope wrapping a list of NotificationConfig entries as an RxJava Observable.
 */
package top.statussaver.app.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import top.statussaver.app.bean.NotificationConfig
import top.statussaver.common.http.ServerResponse

interface ConfigApi {

    @GET("Injoy/detail/statuszone/greeting")
    fun getNotificationConfig(@Header("head_info") headInfo: String): Observable<ServerResponse<List<NotificationConfig>>>

    companion object {

        const val ACCEPT_JSON = "Accept: application/json"
    }
}
