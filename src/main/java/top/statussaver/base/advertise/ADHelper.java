/*
 * Keeps one shared helper that turns ad SDK entities into report records and posts them to the
 * app's data service. getFineADInfoVo converts each FineAdEntity according to its SDK type.
 * Records either go out at once through sendAdEvent and sendAdEventList, or build up in
 * cachedAdEvents through cacheAdEvent and cacheAdEventList until ten or more are held;
 * sendCacheAdEvents then posts them as one batch. Every post runs on a new thread and only logs
 * its result on the main thread. initDataConfig is a separate one-time setup that asks the ad
 * manager for the server ad and content configs and installs the callbacks it uses. init or
 * getInstance(Context) must run before the no-argument getInstance.
 */
package top.statussaver.base.advertise;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alsatec.fineadsdk.ADFacebookUtils;
import com.alsatec.fineadsdk.ADInmobiUtils;
import com.alsatec.fineadsdk.ADMIntegralUtils;
import com.alsatec.fineadsdk.ADPangleUtils;
import com.alsatec.fineadsdk.FineAdHelper;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.callbacks.FineAdCosHelper;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineADInfoListVo;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.google.gson.Gson;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import top.statussaver.base.App;
import top.statussaver.base.data.DataStatusSaver;
import top.statussaver.common.http.ServerResponse;
import top.statussaver.base.data.utils.HeadInfoUtils;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.utils.AppUtil;
import top.statussaver.base.utils.SystemUtils;

public class ADHelper {

    public static ADHelper instance;
    /**
     * Records waiting to be posted. After each flush this is replaced by a fresh list, and every
     * caller of the singleton shares it.
     */
    public List<FineADInfoVo> cachedAdEvents = new ArrayList<>();
    public FineAdManager adManager;
    public Context context;
    /**
     * Set only after a setup that ran with network available, so later calls to initDataConfig
     * return at once.
     */
    public static boolean dataConfigured;

    public ADHelper(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.adManager = FineAdManager.getIns(this.context);
    }

    public final void clearData() {
        KLog.i("resetData:");
    }

    public static String getJsonString(Object object) {
        return new Gson().toJson(object);
    }

    public static String getHeadInfo(Context context) {
        return getJsonString(HeadInfoUtils.getHeadInfo(context));
    }

    /**
     * Creates the helper on first use. Later calls ignore their context and return the existing
     * instance.
     */
    public static synchronized ADHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ADHelper(context);
        }
        return instance;
    }

    /**
     * Throws until init or getInstance(Context) has created the instance.
     */
    public static synchronized ADHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please init DataStatusSaver before getInstance");
        }
        return instance;
    }

    /**
     * clearData only logs, so any records still cached are dropped without being sent. The next
     * init or getInstance(Context) builds a fresh helper with an empty cache.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.clearData();
            instance = null;
        }
    }

    /**
     * An eventId is required because it is the key that keeps one record per ad event. A repeated
     * event only updates the click flag of the record already cached and never triggers a flush. A
     * new event is added; for example, with nine records held, the tenth brings the size to ten,
     * which posts all ten and empties the cache.
     */
    public void cacheAdEvent(FineAdEntity fineAdEntity, Boolean clicked) {
        String event_id = fineAdEntity.eventId;
        if (TextUtils.isEmpty(event_id)) {
            throw new IllegalStateException("FineAdEntity eventId is null");
        }
        FineADInfoVo targetAdVo = null;
        for (FineADInfoVo infoVo : cachedAdEvents) {
            if (event_id.equals(infoVo.getEventId())) {
                targetAdVo = infoVo;
                break;
            }
        }
        if (targetAdVo != null) {
            targetAdVo.setClick(clicked);
        } else {
            FineADInfoVo infoVo = getFineADInfoVo(fineAdEntity, clicked);
            if (infoVo != null) {
                cachedAdEvents.add(infoVo);
                if (cachedAdEvents.size() >= 10) {
                    sendCacheAdEvents();
                }
            }
        }
    }

    /**
     * Unlike cacheAdEvent, this skips entities without an eventId instead of throwing, makes no
     * duplicate check, and stores every record as not clicked. The size is tested only once, after
     * the loop, so a batch can exceed ten: with eight cached and five added, all thirteen are
     * posted together.
     */
    public void cacheAdEventList(List<FineAdEntity> fineAdEntities) {
        for (FineAdEntity fineAdEntity : fineAdEntities) {
            if (TextUtils.isEmpty(fineAdEntity.eventId)) {
                continue;
            }
            FineADInfoVo vo = getFineADInfoVo(fineAdEntity, false);
            if (vo != null) {
                cachedAdEvents.add(vo);
            }
        }

        if (cachedAdEvents.size() >= 10) {
            sendCacheAdEvents();
        }
    }

    /**
     * Returns null for any SDK type other than the four handled here. Every caller in this class
     * treats null as nothing to report.
     */
    public FineADInfoVo getFineADInfoVo(FineAdEntity fineAdEntity, boolean clicked) {
        FineADInfoVo fineADInfoVo = null;
        int adType = fineAdEntity.adType;
        if (adType == FineAdUtils.SDK_MINTEGRAL) { // MIntegral
            fineADInfoVo = ADMIntegralUtils.getADInfoVo(clicked, fineAdEntity);
        } else if (adType == FineAdUtils.SDK_INMOBI) { // inmobi
            fineADInfoVo = ADInmobiUtils.getADInfoVo(clicked, fineAdEntity);
        } else if (adType == FineAdUtils.SDK_FACEBOOK) { // facebook
            fineADInfoVo = ADFacebookUtils.getADInfoVo(clicked, fineAdEntity);
        } else if (adType == FineAdUtils.SDK_PANGLE) { //穿山甲
            fineADInfoVo = ADPangleUtils.getADInfoVo(clicked, fineAdEntity);
        }
        return fineADInfoVo;
    }

    public void sendCacheAdEvents() {
        if (cachedAdEvents.size() == 0) {
            return;
        }
        doSendAdEventList(cachedAdEvents);
        // A new list is assigned instead of clearing the old one, so records cached afterwards do
        // not change the list already handed to the post.
        cachedAdEvents = new ArrayList<>();
    }

    /**
     * Tags the batch with the current account id and the user's country. Errors are only logged
     * and the records are not put back in the cache, so a failed post loses them.
     */
    public void doSendAdEventList(List<FineADInfoVo> fineADInfos) {
        String userId = SocialManager.getInstance().getAccountId();
        String area = AppUtil.getUserCountry(context);
        KLog.e("doSendAdEventList, userId:" + userId + ", size:" + fineADInfos.size());
        DataStatusSaver.getInstance().postADInfoList(new FineADInfoListVo(fineADInfos, userId, area))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        KLog.e("postADInfoList onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("postADInfoList, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * An entity of an unhandled SDK type produces no record and is not sent, with no error raised.
     */
    public void sendAdEvent(FineAdEntity fineAdEntity, boolean click) {
        KLog.e("sendAdEvent, click:" + click);
        FineADInfoVo infoVo = getFineADInfoVo(fineAdEntity, click);
        if (infoVo != null) {
            sendAdEvent(infoVo);
        }
    }

    /**
     * Bypasses the cache: the single record is wrapped in a one-item list and posted at once, with
     * the same account id and country tags as a batch.
     */
    public void sendAdEvent(FineADInfoVo info) {
        KLog.e("sendAdEvent, " + info);
        if (info == null) {
            KLog.e("sendAdEvent getADInfoVo null! ");
            return;
        }
        String userId = SocialManager.getInstance().getAccountId();
        String area = AppUtil.getUserCountry(context);
        KLog.e("sendAdEvent, userId:" + userId + ", info:" + info);
        List<FineADInfoVo> fineADInfos = new ArrayList<>();
        fineADInfos.add(info);
        DataStatusSaver.getInstance().postADInfoList(new FineADInfoListVo(fineADInfos, userId, area))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        KLog.e("postADInfo onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("postADInfo, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * The click flag comes from adObject when that is a Boolean, and is false otherwise. All
     * records go out in one post; an entity that gives no record is left out.
     */
    public void sendAdEventList(List<FineAdEntity> fineAdEntityList) {
        boolean click;
        List<FineADInfoVo> voList = new ArrayList<>();
        for (FineAdEntity fineAdEntity : fineAdEntityList) {
            click = false;
            Object adObj = fineAdEntity.adObject;
            if (adObj instanceof Boolean) {
                click = (Boolean) adObj;
                KLog.e("sendAdEventList clicked: " + fineAdEntity.eventId);
            }
            FineADInfoVo vo = getFineADInfoVo(fineAdEntity, click);
            if (vo == null) {
                KLog.e("sendAdEventList getADInfoVo null! " + fineAdEntity);
                continue;
            }
            voList.add(vo);
        }

        // When no entity yielded a record, no post is made at all.
        if (voList.size() > 0) {
            doSendAdEventList(voList);
        } else {
            KLog.e("sendAdEventList not useful data");
        }
    }

    /**
     * Uses the same lazy creation as getInstance(Context), but returns nothing and first logs the
     * current instance.
     */
    public static synchronized void init(Context context) {
        KLog.i("init adIns:" + instance);
        if (instance == null) {
            instance = new ADHelper(context.getApplicationContext());
        }
    }

    /**
     * Without network nothing is requested and dataConfigured stays false, so a later call tries
     * again.
     */
    public static void initDataConfig(final Context context) {
        KLog.d("FA initDataConfig:" + dataConfigured);
        if (dataConfigured) {
            return;
        }
        if (SystemUtils.isNetworkAvailable(context)) {
            // Both config requests and the callback's baseUrl build the same base address: the
            // statussaver.server system property, or a built-in default, followed by the Ads/
            // path.
            FineAdManager.getIns(context).requestServerAdConfig(context, System.getProperty("statussaver.server", "http://ads.example/") + "Ads/",
                    SystemUtils.getAppUserAgent(), AdConstants.AD_IDS, 107);
            String userlocale = App.getInstance().getUserLocale();
            FineAdManager.getIns(context).requestServerCOSConfig(context, System.getProperty("statussaver.server", "http://ads.example/") + "Ads/",
                    SystemUtils.getAppUserAgent(), AdConstants.COS_IDS, userlocale, 107);

            FineAdManager.setCosHelper(new FineAdCosHelper() {
                @Override
                public String getUserAgent(Context context) {
                    return SystemUtils.getAppUserAgent();
                }

                @Override
                public String getHeadInfo(Context context) {
                    return "";
                }

                @Override
                public String baseUrl() {
                    return System.getProperty("statussaver.server", "http://ads.example/") + "Ads/";
                }

                // Uses the context passed to initDataConfig. A URL judged to be a GIF loads as an
                // animated GIF with full disk caching; anything else loads as a still bitmap.
                @Override
                public void loadImage(ImageView view, String imgUrl) {
                    if (isGifMediaType(imgUrl, false)) {
                        Glide.with(context).asGif().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).load(imgUrl).into(view);
                    } else {
                        Glide.with(context).asBitmap().load(imgUrl).into(view);
                    }
                }

                @Override
                public String getUuid(Context context) {
                    return HeadInfoUtils.uuid(context);
                }
            });
            dataConfigured = true;
        }
    }

    /**
     * Decides by the text from the last dot onward. An index below 1 means there is no dot, or the
     * only dot is the first character, so defaultIsGif is returned. For example, "a/b.GIF" gives
     * ".GIF", which lowercases to ".gif", so the result is true. "a/b.gif?x=1" gives ".gif?x=1",
     * so the result is false.
     */
    public static boolean isGifMediaType(String rawUrl, boolean defaultIsGif) {
        int index = rawUrl.lastIndexOf(".");
        if (index < 1) {
            return defaultIsGif;
        }
        String ext = rawUrl.substring(index);
        if (ext.toLowerCase().equals(".gif")) { //gif
            return true;
        }
        return false;
    }

    /**
     * Each call builds a new FineAdHelper for this id and listener and returns the result of its
     * load call.
     */
    public boolean loadNetAD(String adId, FineAdListner adListner) {
        KLog.d("loadNetAD adId:" + adId + ", adShowTimes:");
        return new FineAdHelper(context, adId, 0, adListner).loadNetAD();
    }

    /**
     * Same as loadNetAD, but asks for adCount ads through loadNetADs.
     */
    public boolean loadNetADs(String adId, int adCount, FineAdListner adListner) {
        KLog.d("loadNetADs adId:" + adId + ", adShowTimes:");
        return new FineAdHelper(context, adId, 0, adListner, adCount).loadNetADs();
    }

    /**
     * @param adId
     * @return true netAd exist
     */
    public boolean hasAdInfo(String adId) {
        // An empty id returns false without querying the ad manager.
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        FineAdInfoAdvanced fineAdInfo = adManager.getFineAdInfo(adId);
        return fineAdInfo != null;
    }

    /**
     * Takes the SDK type of the first ad info found for the id, or returns -1000 when there is
     * none.
     */
    public int getAdSDKType(String adId) {
        FineAdInfo firstFineAdInfo = FineAdHelper.getFirstFineAdInfo(adManager, adId);
        if (firstFineAdInfo != null) {
            return firstFineAdInfo.sdkType;
        } else {
            return -1000;
        }
    }

    /**
     * Returns the show type of the stored ad info, or -100 when the id has none.
     */
    public int getAdShowType(String adId) {
        FineAdInfoAdvanced fineAdInfo = adManager.getFineAdInfo(adId);
        if (fineAdInfo != null) {
            return fineAdInfo.showType;
        } else {
            return -100;
        }
    }

    //判断是否同一个广告
    public boolean isSameFineAdEntity(FineAdEntity entity1, FineAdEntity entity2) {
        // Ads of different SDK types never match, and neither do two entities of a type outside
        // the four handled here. For a handled type, that SDK's own check decides.
        int adType = entity2.adType;
        if (adType == entity1.adType) {
            if (adType == FineAdUtils.SDK_MINTEGRAL) {
                //MIntegralSDK
                if (ADMIntegralUtils.isSameAdEntity(entity2, entity1)) {
                    KLog.i("findSameFineAdEntity, " + entity2);
                    return true;
                }
            } else if (adType == FineAdUtils.SDK_INMOBI) {
                //inmobi
                if (ADInmobiUtils.isSameAdEntity(entity2, entity1)) {
                    KLog.i("findSameFineAdEntity, " + entity2);
                    return true;
                }
            } else if (adType == FineAdUtils.SDK_FACEBOOK) {
                //Facebook
                if (ADFacebookUtils.isSameAdEntity(entity2, entity1)) {
                    KLog.i("findSameFineAdEntity, " + entity2);
                    return true;
                }
            } else if (adType == FineAdUtils.SDK_PANGLE) {
                //pangle
                if (ADPangleUtils.isSameAdEntity(entity2, entity1)) {
                    KLog.i("findSameFineAdEntity, " + entity2);
                    return true;
                }
            }
        }
        return false;
    }

    //查找是否相同fineAdEntity
    public FineAdEntity findSameFineAdEntity(FineAdEntity fineAdEntity, List<FineAdEntity> fineAdEntityList) {
        // Returns the first entity, in list order, that matches under the same rules as
        // isSameFineAdEntity. Returns null when none matches or the list is empty.
        for (FineAdEntity entity : fineAdEntityList) {
            int adType = entity.adType;
            if (adType == fineAdEntity.adType) {
                if (adType == FineAdUtils.SDK_MINTEGRAL) {
                    //MIntegralSDK
                    if (ADMIntegralUtils.isSameAdEntity(entity, fineAdEntity)) {
                        KLog.i("findSameFineAdEntity, " + entity);
                        return entity;
                    }
                } else if (adType == FineAdUtils.SDK_INMOBI) {
                    //inmobi
                    if (ADInmobiUtils.isSameAdEntity(entity, fineAdEntity)) {
                        KLog.i("findSameFineAdEntity, " + entity);
                        return entity;
                    }
                } else if (adType == FineAdUtils.SDK_FACEBOOK) {
                    //Facebook
                    if (ADFacebookUtils.isSameAdEntity(entity, fineAdEntity)) {
                        KLog.i("findSameFineAdEntity, " + entity);
                        return entity;
                    }
                } else if (adType == FineAdUtils.SDK_PANGLE) {
                    //pangle
                    if (ADPangleUtils.isSameAdEntity(entity, fineAdEntity)) {
                        KLog.i("findSameFineAdEntity, " + entity);
                        return entity;
                    }
                }
            }
        }
        return null;
    }

}
