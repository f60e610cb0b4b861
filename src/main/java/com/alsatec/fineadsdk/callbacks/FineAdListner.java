/*
 * Carries load outcomes. The two onFineAdLoadSuccess overloads separate single loads from list
 * loads, and onFineAdLoadError passes the entity the error belongs to along with the FineAdError.
 */
package com.alsatec.fineadsdk.callbacks;

import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import java.util.List;

/**
 * What an ad load reports: one ad, a list of ads, an error, or a click on a shown ad.
 */
public interface FineAdListner {

    void onFineAdClick(FineAdEntity fineAdEntity);

    void onFineAdLoadSuccess(FineAdEntity fineAdEntity);

    void onFineAdLoadSuccess(List<FineAdEntity> fineAdEntities);

    void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError fineAdError);
}
