/*
 * Holds the SDK's shared constants and static helpers: SharedPreferences file names, sdkType,
 * display-type and COS codes, logging, JSON pretty-printing, pixel conversion and a network check.
 * saveAdInfo and shouldShowAd together apply the show-frequency rule. saveAdInfo raises
 * curFrequency, stamps lastTime in seconds and persists the config, and shouldShowAd later
 * compares those fields with frequency and timeSpace. Both read the config through
 * FineAdManager.getIns, so the first call also creates the manager and loads its caches.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.google.gson.Gson;

public class FineAdUtils {
    /**
     * FineAdManager and saveAdInfo open the preference files by these names, so renaming one
     * leaves data already saved under the old name unread.
     */
    public static final String AD_SP_NAME = "fine_ad_new_configs";
    public static final String FEED_AD_SP_NAME = "fine_feed_ad_configs";
    public static final String COS_SHOW_SP_NAME = "cos_show";
    public static final String COS_SP_NAME = "cos_configs";

    /**
     * Compared against FineCOSInfo.showType in FineAdManager.isShowCos. An item with any other
     * showType never passes that check.
     */
    public static final int COS_SHOW_ONCE = 1;
    public static final int COS_SHOW_ALWAYS = 999;

    /**
     * Matched against FineAdInfo.sdkType in the FineAdManager switches. The values are read from
     * stored JSON configs, so renumbering them changes which SDK an existing config selects.
     */
    public static final int SDK_NONE = 0;
    public static final int SDK_ADMOB = 1;
    public static final int SDK_FACEBOOK = 2;
    public static final int SDK_INMOBI = 3;
    public static final int SDK_MOBVISTA = 7;
    public static final int SDK_BAIDU = 6;
    public static final int SDK_MINTEGRAL = 8;
    public static final int SDK_PANGLE = 9;

    public static final int SHOW_UNKNOWN = 0;
    public static final int SHOW_NATIVE = 1;
    public static final int SHOW_FULL_SCREEN = 2;
    public static final int SHOW_APP_WALL = 3;
    public static final int SHOW_CAROUSEL = 4;
    public static final int SHOW_BANNER = 5;
    public static final int SHOW_ICON = 6;
    public static final int SHOW_CARD = 7;
    public static final int SHOW_SPLASH = 8;
    public static final int SHOW_REWARDED_VIDEO = 9;
    public static final int SHOW_NATIVE_BANNER = 10;

    public static final int COS_ICON = 1001;
    public static final int COS_FLOAT = 1002;
    public static final int COS_CARD_SMALL = 1003;
    public static final int COS_CARD_MIDDLE = 1004;
    public static final int COS_CARD_LARGE = 1005;
    public static final int COS_BANNER_CARD = 1006;

    public static final int COS_ACTION_CLICK = 0;

    /**
     * In milliseconds. The int products stay within range (86,400,000 for a day) before widening
     * to long.
     */
    public static final long TIME_OF_A_DAY = 24 * 60 * 60 * 1000;
    public static final long TIME_OF_A_HOUR = 60 * 60 * 1000;

    public static void print(String msg) {
    }

    public static void printw(String msg) {
    }

    public static void printi(String msg) {
    }

    public static void printe(String msg) {
        // Writes to Logcat at error level under the tag FineFAds.
        Log.e("FineFAds", msg);
    }

    public static String unescapeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the running value left by four bits; for
                                // the digits 0, 0, 4, 1 the value goes 0, 0, 4, 65.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    // Four hex digits cover 0 to 0xFFFF, which always fits in one char.
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    public static String indentation(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }

    /**
     * Adds a newline after each opening bracket and comma and before each closing bracket,
     * indenting new lines with one tab per nesting level. Quotes are not tracked, so brackets and
     * commas inside string values are split too. For example, {"a":1} becomes "{", a newline, a
     * tab and "a":1, a newline, then "}".
     */
    public static String formatJson(String json) {
        int level = 0;
        StringBuffer jsonForMat = new StringBuffer();
        for (int index = 0; index < json.length(); index++) {
            char currentCh = json.charAt(index);
            // Tabs are added lazily, just before the first character after a newline. The level >
            // 0 test also keeps charAt from running on the buffer while it is still empty.
            if (level > 0 && '\n' == jsonForMat.charAt(jsonForMat.length() - 1)) {
                jsonForMat.append(indentation(level));
            }
            switch (currentCh) {
                case '{':
                case '[':
                    jsonForMat.append(currentCh + "\n");
                    level++;
                    break;
                case ',':
                    jsonForMat.append(currentCh + "\n");
                    break;
                case '}':
                case ']':
                    jsonForMat.append("\n");
                    // Extra closing brackets can push level below zero; indentation then adds no
                    // tabs.
                    level--;
                    jsonForMat.append(indentation(level));
                    jsonForMat.append(currentCh);
                    break;
                default:
                    jsonForMat.append(currentCh);
            }
        }
        return jsonForMat.toString();
    }

    public static void json(String msg) {
        // Unescaping runs first, so escaped brackets or commas become real ones and are laid out
        // as structure. A malformed escape throws out of this logging call.
        Log.i("FineFAds", formatJson(unescapeUnicode(msg)));
    }

    //辅助方法，用于转dp到px单位
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23.0, so 23, and 16 dp at density 2.75
        // gives 44.0 + 0.5, cast down to 44.
        return (int) (dp * scale + 0.5f);
    }

    //得到屏幕宽度
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 是否有连接网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable; a network that is still connecting counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }


    /**
     * 累加广告展示次数并记录最后展示时间，保存到本地
     *
     * @param context
     * @param fineAdId
     */
    public static void saveAdInfo(Context context, String fineAdId) {
        FineAdManager adManager = FineAdManager.getIns(context);
        FineAdInfoAdvanced fineAdInfo = adManager.getFineAdInfo(fineAdId);
        // An unknown id returns before any counter is changed or anything is written.
        if (fineAdInfo == null) {
            return;
        }
        fineAdInfo.curFrequency++;
        // lastTime is stored in seconds, the same unit shouldShowAd compares against.
        fineAdInfo.lastTime = System.currentTimeMillis() / 1000;
        String adGsonStr = new Gson().toJson(fineAdInfo);
        SharedPreferences adPref = context.getSharedPreferences(AD_SP_NAME, 0);
        // apply writes asynchronously. The whole config is serialized again, so the next
        // loadAdConfigs restores the updated counters.
        adPref.edit().putString(fineAdInfo.fineAdvancedAdId, adGsonStr).apply();
        // fineAdInfo is the object already cached by the manager, so this put stores the same
        // reference under the same id again.
        adManager.updateFineAdInfo(fineAdInfo);
    }

    /**
     * Allows an ad only when the device is online, a config exists, curFrequency is below
     * frequency (0 means no cap) and at least timeSpace minutes have passed since lastTime (0
     * means no gap). For example, lastTime 1000 s and timeSpace 10 give 1000 + 600 = 1600, so the
     * ad is allowed from second 1600 on.
     */
    public static boolean shouldShowAd(Context context, String fineAdId) {
        boolean isNetWorkAviable = isNetworkAvailable(context);
        if (!isNetWorkAviable) {
            return false;
        }

        FineAdInfoAdvanced fineAdInfo = FineAdManager.getIns(context).getFineAdInfo(fineAdId);

        if (null != fineAdInfo) {
            if (fineAdInfo.frequency == 0 || fineAdInfo.curFrequency < fineAdInfo.frequency) {
                if (fineAdInfo.timeSpace == 0 || (fineAdInfo.lastTime + fineAdInfo.timeSpace * 60) <= System.currentTimeMillis() / 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same rule to a FineAdInfo passed in directly, without the manager lookup. A null
     * fineAdInfo throws NullPointerException once the network check passes.
     */
    public static boolean shouldShowAd(Context context, FineAdInfo fineAdInfo) {
        boolean isNetWorkAviable = FineAdUtils.isNetworkAvailable(context);
        if (!isNetWorkAviable) {
            return false;
        }
        boolean showAd = false;
        if (fineAdInfo.frequency == 0 || fineAdInfo.curFrequency < fineAdInfo.frequency) {
            if (fineAdInfo.timeSpace == 0 || (fineAdInfo.lastTime + fineAdInfo.timeSpace * 60) <= System.currentTimeMillis() / 1000) {
                showAd = true;
            }
        }

        return showAd;
    }

}
