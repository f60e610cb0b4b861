/*
 * Runs a device attestation with the Play Services SafetyNet API and reports the result to the
 * app's server. check reads a persisted flag, and while that flag is true,
 * sendSafetyNetAttestation fetches a server nonce and builds the attestation nonce from it.
 * attestWithSafetyNetApi then obtains a signed JWS result, and postAttestationToServer uploads it.
 * Only a successful upload sets SP_KEY_SAFETY_NET to false, and most failure paths set it back to
 * true so that the next check retries. Network calls subscribe on a new thread and observe on the
 * main thread.
 */
package top.statussaver.base.activity.main;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import top.statussaver.base.App;
import top.statussaver.base.data.DataStatusSaver;
import top.statussaver.base.data.network.bean.SafetyNetInfo;
import top.statussaver.base.data.network.bean.SafetyNetVo;
import top.statussaver.base.data.network.bean.SafetyServerNonce;
import top.statussaver.common.http.ServerResponse;
import top.statussaver.base.utils.PreferenceUtil;

public class SafetyNetAttestation {

    /**
     * Delegates directly to postAttestationToServer.
     */
    public static void sendAttestation(Context context, String response) {
        postAttestationToServer(context, response);
    }

    /**
     * Delegates directly to attestWithSafetyNetApi.
     */
    public static void attestSafetyNet(Context context, String nonce) {
        attestWithSafetyNetApi(context,nonce);
    }

    /**
     * When Play Services are unavailable it only logs and leaves the flag as it was. The nonce
     * string is sent as its bytes in the platform default charset.
     */
    public static void attestWithSafetyNetApi(Context context, String nonce) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            SafetyNet
                    .getClient(context)
                    .attest(nonce.getBytes(), "YOUR_SAFETYNET_API_KEY")
                    .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                            // A null response or an empty JWS is dropped without writing the flag,
                            // so the flag keeps its current value.
                            if (attestationResponse != null && !TextUtils.isEmpty(attestationResponse.getJwsResult())) {
                                KLog.e("attestSafetyNet SafetyNet onSuccess" + attestationResponse.getJwsResult());
                                sendAttestation(context, attestationResponse.getJwsResult());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // An attestation failure re-arms the flag so that a later check tries
                            // again.
                            PreferenceUtil.putBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_SAFETY_NET, true);
                            if (e instanceof ApiException) {
                                KLog.e("attestSafetyNet Verify ApiException: " + ((ApiException) e).getStatusCode());
                            } else {
                                KLog.e("attestSafetyNet Verify Error: " + e.getMessage());
                            }
                        }
                    });

        } else {
            KLog.w("attestSafetyNet, GooglePlayServices not Available");
        }


    }

    /**
     * The flag defaults to true, so the first check on a fresh install starts the flow. After a
     * successful upload, checks do nothing until the flag is set to true again.
     */
    public static void check(Context context) {
        if (PreferenceUtil.getBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_SAFETY_NET, true)) {
            sendSafetyNetAttestation(context);
        }
    }

    /**
     * Uploads the JWS wrapped in a SafetyNetVo. A server success marks attestation as done, and an
     * error re-arms the flag for a retry.
     */
    public static void postAttestationToServer(Context context, String attestation){
        KLog.e("doSendSafetyNetAttestation, " + attestation);
        DataStatusSaver.getInstance().postSafetyNetAttestation(new SafetyNetVo(attestation))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        KLog.e("doSendSafetyNetAttestation onNext, serverResponse:" + serverResponse);
                        PreferenceUtil.putBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_SAFETY_NET, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("doSendSafetyNetAttestation, onError:" + throwable.getLocalizedMessage());
                        PreferenceUtil.putBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_SAFETY_NET, true);
                    }
                });
    }

    public static void sendSafetyNetAttestation(Context context) {
        // The advertising id is needed both for the nonce request and inside the nonce itself, so
        // without it the flow stops and the flag stays armed.
        if (TextUtils.isEmpty(App.getInstance().getGaid())) {
            KLog.w("sendSafetyNetAttestation not gaid id");
            PreferenceUtil.putBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_SAFETY_NET, true);
            return;
        }
        KLog.d("sendSafetyNetAttestation");
        SafetyNetInfo safetyNetInfo = new SafetyNetInfo(App.getInstance().getGaid(), context.getPackageName());
        DataStatusSaver.getInstance().getSafetyNetServerNonce(safetyNetInfo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SafetyServerNonce>() {
                    @Override
                    public void accept(SafetyServerNonce safetyServerNonce) throws Exception {
                        KLog.e("sendSafetyNetAttestation onNext, safetyServerNonce:" + safetyServerNonce);
                        // Read again here because the nonce embeds it.
                        String gaid = App.getInstance().getGaid();
                        if (!TextUtils.isEmpty(gaid) && safetyServerNonce != null && !TextUtils.isEmpty(safetyServerNonce.getServerNonce())) {
                            // Joins the package name with dots replaced by dashes, the advertising
                            // id and the server nonce, using dots. For example, package a.b, id G
                            // and server nonce N give a-b.G.N.
                            String nonceStr = context.getPackageName().replace(".", "-") + "." + gaid + "." + safetyServerNonce.getServerNonce();
                            attestSafetyNet(context, nonceStr);
                        } else {
                            // A missing id or an empty server nonce re-arms the flag instead of
                            // attesting.
                            PreferenceUtil.putBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_SAFETY_NET, true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("sendSafetyNetAttestation, onError:" + throwable.getLocalizedMessage());
                        PreferenceUtil.putBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_SAFETY_NET, true);
                    }
                });
    }
}
