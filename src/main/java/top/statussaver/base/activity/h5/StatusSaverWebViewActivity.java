/*
 * Two static starters build the intent. One starts from a fragment with a url, a title and a
 * request code; the other opens the center page for result 1004, or as a new task when the context
 * is not an activity. onCreate sets the title and adds one WebViewClientFragment over
 * android.R.id.content, using the intent's extras as its arguments. Back presses go through that
 * fragment, and sign-in results through SocialManager.
 */
package top.statussaver.base.activity.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import top.statussaver.base.base.BaseActivity;
import top.statussaver.base.social.SocialManager;

/**
 * Hosts a WebViewClientFragment for the page in the "content_url" extra. A page that sends
 * refreshupperlayer:// sets result -100, which makes the caller refresh (1001/1002 in
 * WebViewFragment, 1004 in BaseMainActivity).
 */
public class StatusSaverWebViewActivity extends BaseActivity {
    /**
     * The earning center is the status center's events page.
     */
    private static final String CENTER_URL = "https://www.statuscenter.example/events";

    private WebViewClientFragment webFragment;

    /**
     * The result comes back to the fragment's onActivityResult, because the fragment, not its
     * activity, starts this screen.
     */
    public static void startActivityForResult(Fragment fragment, int requestCode, String url, String title) {
        Intent intent = new Intent(fragment.getContext(), StatusSaverWebViewActivity.class);
        intent.putExtra("content_url", url);
        intent.putExtra("title", title);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startCenterActivity(Context context) {
        Intent intent = new Intent(context, StatusSaverWebViewActivity.class);
        intent.putExtra("content_url", CENTER_URL);
        // Only an activity can receive the 1004 result. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK just to start an activity, and gets no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1004);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // After a configuration change the restored fragment is found here, so a second one is not
        // added on top of it.
        webFragment = (WebViewClientFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (webFragment == null) {
            webFragment = new WebViewClientFragment();
            // Hands content_url and title on as the fragment's arguments.
            webFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, webFragment).commit();
        }
    }

    /**
     * Back goes through the page's history first; this screen closes when none is left.
     */
    @Override
    public void onBackPressed() {
        if (!webFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The sign-in screen's result goes on to SocialManager. After a login the new user token
     * reloads the page (WebViewFragment.onUpdateUserToken).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public void doLogin() {
        SocialManager.getInstance().login(this, SocialManager.PLAT_GOOGLE_PLUS);
    }
}
