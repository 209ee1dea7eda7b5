/*
 * Checks the screens that can come before the main page, each driven by the JSON the Phone serves.
 * An update prompt holds back MainFragment until a button is pressed, and a mandatory update opens
 * the update URL and closes the app. Guide pages show until their cover version is stored. A
 * splash ad appears only on a launch after its image was fetched. Each test serves a data file,
 * launches or relaunches, then inspects dialogs, started intents and views; stop() shuts the
 * server afterwards.
 */
package com.tordarex.muyi;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.fragment.WebFragment;
import com.tordarex.muyi.guide.GuideActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.view.SplashView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 3, 4: update prompt, guide pages, splash ad. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stopServer();
    }

    /**
     * Writes a temp copy of update.json with one field of Data.App replaced, for example
     * update("MustUpdate", true); the file under Phone.DATA is left as it is.
     */
    private Path update(String key, Object value) throws Exception {
        JSONObject json = JSONObject.parseObject(Files.readString(Phone.DATA.resolve("update.json")));
        json.getJSONObject("Data").getJSONObject("App").put(key, value);
        return Files.writeString(Files.createTempFile("update", ".json"), json.toJSONString());
    }

    /**
     * The splash is expected to be the last child of the content view, so any other last child
     * means no splash and gives null.
     */
    private static SplashView splash(Phone p) {
        ViewGroup c = p.find(MainActivity.class).findViewById(android.R.id.content);
        View last = c.getChildAt(c.getChildCount() - 1);
        return last instanceof SplashView ? (SplashView) last : null;
    }

    @Test
    public void updatePromptGoesOnOnlyAboveInstalled() throws Exception {
        Phone p = phone.serve(Phone.DATA.resolve("update.json"));
        // Each button gets a fresh relaunch: the negative one should start nothing and the
        // positive one should open the update URL, and either way the main fragment follows.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            p = p.relaunch(3000);
            AlertDialog dialog = getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
            assertEquals("1.0.1: 修复了一些问题", shadowOf(dialog).getMessage().toString());
            assertNull(p.mainFragment());
            dialog.getButton(button).performClick();
            // Idling runs whatever the click queued before the started activities are read.
            shadowOf(getMainLooper()).idle();
            Intent view = shadowOf(getApplication()).getNextStartedActivity();
            // getNextStartedActivity takes the intent off the queue, so the second pass only sees
            // what its own click started.
            assertEquals(button == BUTTON_POSITIVE ? AppUtils.app.getUpdateUrl() : null, view == null ? null : view.getDataString());
            assertNotNull(p.run(300).mainFragment());
        }
        // With Version set to 100 the relaunch must go straight to the main fragment, and the
        // dialog left over from the loop must no longer show.
        phone.serve(update("Version", 100));
        assertNotNull(p.relaunch(3000).mainFragment());
        assertFalse(getLatestAlertDialog().isShowing());
    }

    @Test
    public void mandatoryUpdateOpensUrlAndFinishes() throws Exception {
        phone.serve(update("MustUpdate", true)).launch(3000);
        AlertDialog dialog = getLatestAlertDialog();
        // A mandatory update hides the cancel button, so the only way on is the update.
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppUtils.app.getUpdateUrl(), view.getDataString());
        // After the update URL opens, the main activity no longer exists, so the app has finished.
        assertNull(phone.find(MainActivity.class));
    }

    @Test
    public void guideShowsOncePerCoverVersion() throws Exception {
        phone.serve(Phone.DATA.resolve("guide.json")).launch(3000);
        GuideActivity guide = phone.find(GuideActivity.class);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter();
        // guide.json yields two guide pages, with an indicator alongside.
        assertEquals(2, pages.getCount());
        assertNotNull(guide.findViewById(R.id.pageIndicatorView));
        // a rotation: the system restores the pages, and the last one still goes on
        guide = phone.recreate(GuideActivity.class, 500).find(GuideActivity.class);
        // Tapping the image on the second, last page stores the cover version and moves on to the
        // main activity.
        guide.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.imageView).performClick();
        phone.run(500);
        assertEquals(1, SharedPreferencesUtils.getInt("CoverVer", 0));
        assertTrue(phone.top() instanceof MainActivity);
        assertNotNull(phone.mainFragment());
        // With CoverVer now stored, the relaunch skips the guide.
        assertNotNull(phone.relaunch(3000).mainFragment());
    }

    @Test
    public void adWaitsForImageThenShowsWithTapAndSkip() throws Exception {
        // On the first launch the ad image is only fetched and stored, so no splash shows and the
        // main fragment comes up.
        phone.serve(Phone.DATA.resolve("ad.json")).launch(3000).run(1000);
        assertNull(splash(phone));
        assertNotNull(phone.mainFragment());
        Phone p = phone.relaunch(2500);
        SplashView ad = splash(p);
        // The skip label starts at 3, and after run(1000) the main fragment is still held back by
        // the ad.
        assertEquals("跳过 3", ((TextView) ad.getChildAt(1)).getText().toString());
        assertNull(p.run(1000).mainFragment());
        // Tapping the ad image opens the ad URL in a WebFragment.
        ad.getChildAt(0).performClick();
        WebView web = p.run(1000).find(MainActivity.class).findFragment(WebFragment.class).getView().findViewById(R.id.webView);
        assertEquals(AppUtils.ad.getUrl(), shadowOf(web).getLastLoadedUrl());
        p = p.relaunch(2500);
        // Skip ends the splash early: within run(700) the main fragment is there and the splash is
        // gone.
        splash(p).getChildAt(1).performClick();
        assertNotNull(p.run(700).mainFragment());
        assertNull(splash(p));
    }
}
