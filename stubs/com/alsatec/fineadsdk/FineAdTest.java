package com.alsatec.fineadsdk;

import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;

import java.util.HashMap;

/**
 * Stand-in for the ad layer's debug mode, which filled the ad configs with the networks' test
 * placements. No ad network can be reached here, so it adds none.
 */
public class FineAdTest {

    public static void makeFineAdInfoTest(HashMap<String, FineAdInfoAdvanced> adInfoMap) {
    }
}
