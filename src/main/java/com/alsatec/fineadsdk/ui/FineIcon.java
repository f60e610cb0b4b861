/*
 * An image view bound to one COS id through setCosId, which picks an entry from FineAdManager's
 * config, shows or hides the view and loads the image. A tap raises the entry's click count,
 * writes the whole COS config back to preferences, reports the click, opens the link, then calls
 * setCosId again so the view matches the new count. cosId and cosInfo are the state both paths
 * share, and taps do nothing until setCosId has found an entry.
 */
package com.alsatec.fineadsdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.entities.FineCOSInfo;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.google.gson.Gson;

/**
 * Shows the COS entry that FineAdManager's config holds for a COS id: its image, and a tap opens
 * its link and is reported. Gone when the config holds no entry to show.
 */
public class FineIcon extends AppCompatImageView implements View.OnClickListener {

    public String cosId;
    public FineCOSInfo cosInfo;

    public FineIcon(Context context) {
        this(context, null);
    }

    public FineIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener. Setting another listener replaces this one, and
        // onClick then never runs.
        setOnClickListener(this);
    }

    public void setCosId(String cosId) {
        this.cosId = cosId;
        // Cleared first, so a view reused for another id never keeps the old entry when nothing
        // matches.
        cosInfo = null;
        FineAdManager manager = FineAdManager.getIns(getContext());
        if (manager.isShowCos(cosId)) {
            // the first entry by isShowCos's rule: show-once and not yet clicked, or show-always
            for (FineCOSInfo item : manager.getFineCOSInfo(cosId).adItems) {
                if ((item.showType == FineAdUtils.COS_SHOW_ONCE && item.clickCount == 0)
                        || item.showType == FineAdUtils.COS_SHOW_ALWAYS) {
                    cosInfo = item;
                    break;
                }
            }
        }
        if (cosInfo == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        FineAdManager.loadImage(this, cosInfo.imageUrl);
    }

    @Override
    public void onClick(View v) {
        if (cosInfo == null) return;
        // the click is counted in the stored config too, so a show-once entry stays gone
        cosInfo.clickCount++;
        // Fetched again, not cached. The saved JSON carries the raised count only if cosInfo is an
        // item of the object returned here.
        FineCOSInfoEx cosInfoEx = FineAdManager.getIns(getContext()).getFineCOSInfo(cosId);
        getContext().getSharedPreferences(FineAdUtils.COS_SP_NAME, 0).edit()
                .putString(cosInfoEx.fineExAdId, new Gson().toJson(cosInfoEx)).apply();
        FineAdManager.collectCosAction(getContext(), cosInfo, FineAdUtils.COS_ACTION_CLICK, 0);
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cosInfo.linkUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            FineAdUtils.printe("no app opens " + cosInfo.linkUrl);
        }
        // Picks the entry again. A show-once item now has clickCount 1, so the next matching item
        // shows, or the view goes away if none is left.
        setCosId(cosId);
    }
}
