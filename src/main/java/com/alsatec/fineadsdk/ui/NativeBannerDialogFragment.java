/*
 * Reuses ImageAdDialogFragment's argument bundle and setters. It overrides only the layout and
 * choice-container getters, so the dialog inflates the small layouts, with the same layout for
 * light and dark.
 */
package com.alsatec.fineadsdk.ui;

import com.alsatec.fineadsdk.R;

/**
 * An ImageAdDialogFragment that shows a native banner ad in the small ad layouts.
 */
public class NativeBannerDialogFragment extends ImageAdDialogFragment {

    public static NativeBannerDialogFragment getInstance(String adId, String title, String summary, boolean clickAll,
                                                         boolean isShowCountDown, ADEventListener listener) {
        NativeBannerDialogFragment fragment = new NativeBannerDialogFragment();
        // the same arguments as ImageAdDialogFragment's
        fragment.setArguments(ImageAdDialogFragment.getInstance(adId, title, summary, clickAll, isShowCountDown, listener)
                .getArguments());
        // Only the bundle is copied from the throwaway instance, so the listener, clickAll and the
        // countdown flag are set again on this fragment.
        fragment.setAdDialogListener(listener);
        fragment.setClickAll(clickAll);
        fragment.setShowCountDown(isShowCountDown);
        return fragment;
    }

    @Override
    public int getFBChoiceGroupId() {
        return R.id.ad_choice_container_fb;
    }

    @Override
    public int getFBDarkLayoutId() {
        return R.layout.fine_ad_feed_list_facebook_small;
    }

    @Override
    public int getFBLayoutId() {
        return R.layout.fine_ad_feed_list_facebook_small;
    }

    @Override
    public int getMIntegralDarkLayoutId() {
        return R.layout.fine_ad_feed_list_mintegral_small;
    }

    @Override
    public int getMIntegralLayoutId() {
        return R.layout.fine_ad_feed_list_mintegral_small;
    }
}
