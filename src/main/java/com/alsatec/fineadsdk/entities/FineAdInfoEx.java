/*
 * adItems stays null when the JSON leaves it out, because Gson does not set absent fields.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * One group of an ad config: the networks tried in turn (the waterfall).
 */
public class FineAdInfoEx {

    public List<FineAdInfo> adItems;
}
