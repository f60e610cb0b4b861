/*
 * fineExAdId is also the preference key under which FineIcon writes this whole object back after a
 * click.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * The COS config of one COS id (Gson-read from the cos prefs): its entries.
 */
public class FineCOSInfoEx {

    public String fineExAdId;
    public int adType;
    public List<FineCOSInfo> adItems;
}
