/*
 * Three callbacks, each given the ad entity concerned: loaded, clicked and dismissed.
 */
package com.alsatec.fineadsdk.ui;

import com.alsatec.fineadsdk.entities.FineAdEntity;

/**
 * Events of an ad shown by an ad view or dialog.
 */
public interface ADEventListener {

    void onAdLoad(FineAdEntity fineAdEntity);

    void onAdClick(FineAdEntity fineAdEntity);

    void onAdDismiss(FineAdEntity fineAdEntity);
}
