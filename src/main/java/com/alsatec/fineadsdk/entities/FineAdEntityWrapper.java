package com.alsatec.fineadsdk.entities;

import com.alsatec.fineadsdk.callbacks.FineAdListner;

/**
 * A network's load callbacks bound to the entity they report against.
 */
public interface FineAdEntityWrapper {

    void setFineAdEntity(FineAdEntity fineAdEntity);

    void setFineAdListner(FineAdListner fineAdListner);

    boolean writeFineAdEntity(Object currentAdData);
}
