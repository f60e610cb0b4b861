/*
 * Retrofit declarations for the install tracking endpoints. Each call returns an RxJava Observable
 * that sends the request when it is subscribed. The report calls return Response<Void>, so callers
 * read the status code rather than a body. The check list and GAID calls are converted into their
 * body types. Every call takes the User-Agent header as an explicit argument.
 */
package top.statussaver.base.phone;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import top.statussaver.base.phone.entity.AppEnvCheckItems;
import top.statussaver.base.phone.entity.AppEnvVo;
import top.statussaver.base.phone.entity.GaidVary;
import top.statussaver.base.phone.entity.InstallInfo;
import top.statussaver.common.http.ServerResponse;

/**
 * Install tracking service. The reports answer 204 when taken; postUserInfo answers 406 for an
 * install already reported and 400 for a report it cannot use.
 */
public interface ServerAPI {

    @POST("v1/device/env")
    Observable<Response<Void>> sendAppEnv(@Header("User-Agent") String userAgent, @Body AppEnvVo appEnv);

    /**
     * Same body as sendAppEnv, plus an Authorization header whose value is sent exactly as the
     * caller passes it.
     */
    @POST("v1/device/env/user")
    Observable<Response<Void>> sendAppEnvNew(@Header("User-Agent") String userAgent,
                                             @Header("Authorization") String authorization, @Body AppEnvVo appEnv);

    @POST("v1/device/install")
    Observable<Response<Void>> postUserInfo(@Header("User-Agent") String userAgent, @Body InstallInfo info);

    /**
     * The query values go into the URL under these names; the boolean becomes "true" or "false"
     * and the int its decimal form.
     */
    @GET("v1/device/check-items")
    Observable<AppEnvCheckItems> getEnvCheckList(@Header("User-Agent") String userAgent,
                                                 @Query("packageName") String packageName,
                                                 @Query("motivateLevel") int motivateLevel,
                                                 @Query("withVersion") boolean withVersion,
                                                 @Query("locale") String locale);

    @POST("v1/device/gaid")
    Observable<ServerResponse> postGaidVary(@Header("User-Agent") String userAgent, @Body GaidVary vary);
}
