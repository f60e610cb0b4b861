/*
 * Holds the string ids of the app's ad slots and content config entries, and picks random ids from
 * fixed groups. AD_IDS and COS_IDS are the arrays that ADHelper.initDataConfig sends with its two
 * server config requests. The random pickers draw from the native group and the native banner
 * group.
 */
package top.statussaver.base.advertise;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdConstants {
    public static final String AD_SPLASH1 =  "2011";
    public static final String AD_SPLASH2 =  "2012";
    public static final String AD_BANNER1 =  "2013";
    public static final String AD_BANNER2 =  "2014";
    public static final String AD_REWARD_VIDEO1 =  "2015";
    public static final String AD_REWARD_VIDEO2 =  "2016";
    public static final String AD_TMP_2001 = "2001";
    public static final String AD_TMP_2002 = "2002";
    public static final String AD_TMP_2003 = "2003";
    public static final String AD_TMP_2004 = "2004";
    public static final String AD_TMP_2005 = "2005";
    public static final String AD_TMP_2006 = "2006";
    public static final String AD_TMP_2007 = "2007";
    public static final String AD_TMP_2008 = "2008";
    public static final String AD_TMP_2009 = "2009";
    public static final String AD_TMP_2010 = "2010";
    public static final String AD_TMP_2017 = "2017"; //for native
    public static final String AD_TMP_2018 = "2018"; //for native
    public static final String AD_TMP_2019 = "2019"; //for native
    public static final String AD_TMP_2020 = "2020"; //for native
    public static final String AD_TMP_2021 = "2021"; //for native


    public static final String COS_CONFIG_9001 = "9001";
    public static final String COS_CONFIG_9002 = "9002";
    public static final String COS_CONFIG_9003 = "9003";
    public static final String COS_CONFIG_9011 = "9011";
    public static final String COS_CONFIG_9012 = "9012";
    public static final String COS_CONFIG_9013 = "9013";

    /**
     * Lists all 21 ad ids declared above; this is the set passed to the server ad config request.
     */
    public static String AD_IDS[] = {
            AD_SPLASH1, AD_SPLASH2,
            AD_BANNER1, AD_BANNER2,
            AD_REWARD_VIDEO1, AD_REWARD_VIDEO2,
            AD_TMP_2001,  AD_TMP_2002,  AD_TMP_2003,  AD_TMP_2004,
            AD_TMP_2005,  AD_TMP_2006,  AD_TMP_2007,  AD_TMP_2008,
            AD_TMP_2009,  AD_TMP_2010,  AD_TMP_2017,  AD_TMP_2018,
            AD_TMP_2019,  AD_TMP_2020,AD_TMP_2021,
    };

    /**
     * The six content config ids passed to the server content config request.
     */
    public static String COS_IDS[] = {
            COS_CONFIG_9001,
            COS_CONFIG_9002,
            COS_CONFIG_9003,
            COS_CONFIG_9011,
            COS_CONFIG_9012,
            COS_CONFIG_9013,
    };

    /**
     * Returns a new list on each call, so a caller can change it without affecting other callers.
     */
    public static List<String> getDefaultNativeADIdList() {
        List<String> adIdList = new ArrayList<>();
        adIdList.add(AdConstants.AD_TMP_2017);
        adIdList.add(AdConstants.AD_TMP_2018);
        adIdList.add(AdConstants.AD_TMP_2019);
        adIdList.add(AdConstants.AD_TMP_2020);
        adIdList.add(AdConstants.AD_TMP_2021);
        return adIdList;
    }

    public static List<String> getDefaultNativeBannerADIdList() {
        List<String> adIdList = new ArrayList<>();
        adIdList.add(AdConstants.AD_TMP_2001);
        adIdList.add(AdConstants.AD_TMP_2002);
        adIdList.add(AdConstants.AD_TMP_2003);
        adIdList.add(AdConstants.AD_TMP_2004);
        adIdList.add(AdConstants.AD_TMP_2005);
        return adIdList;
    }

    /**
     * nextInt(5) yields 0 to 4, so each of the five ids from 2001 to 2005 is equally likely. A new
     * Random is created on each call.
     */
    public static String getNativeBannerRandomAdId() {
        List<String> adIds = getDefaultNativeBannerADIdList();
        int index = new Random().nextInt(adIds.size());
        return adIds.get(index);
    }

    /**
     * Makes the same kind of draw over the five native ids from 2017 to 2021.
     */
    public static String getNativeRandomAdId() {
        List<String> adIds = getDefaultNativeADIdList();
        int index = new Random().nextInt(adIds.size());
        return adIds.get(index);
    }

}
