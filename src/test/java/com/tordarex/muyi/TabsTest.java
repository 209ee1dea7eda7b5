/*
 * Checks the bottom bar built from app.json. Each of the two tabs has a title, a colour that marks
 * the selected one, an icon fetched from the loopback server and its own web page. Clicking a tab
 * shows its fragment and hides the other, and this still works after the activity is recreated.
 * Bar item i is checked against MainFragment.fragments.get(i), so both lists are expected in the
 * same order.
 */
package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.fragment.TabFragment;
import com.tordarex.muyi.view.BottomBar;
import com.tordarex.muyi.view.BottomBarTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the tab bar with its web pages and icons. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stopServer();
    }

    @Test
    public void tabBarShowsOnePagePerTabAndSwitches() throws Exception {
        phone.serve(Phone.DATA.resolve("app.json")).launch(2500).run(1000);
        MainFragment main = phone.mainFragment();
        BottomBar bar = (BottomBar) main.getView().findViewById(R.id.bottomBar);
        String[] titles = {"首页", "我的"};
        String[] pages = {"/home.html", "/mine.html"};
        for (int i = 0; i < 2; i++) {
            BottomBarTab tab = bar.getItem(i);
            TextView title = (TextView) tab.getChildAt(1);
            assertEquals(titles[i], title.getText().toString());
            // Tab 0 is selected at start, so only it has #2E7D32 and the other tab has #757575.
            assertEquals(Color.parseColor(i == 0 ? "#2E7D32" : "#757575"), title.getCurrentTextColor());
            // the icon downloaded from the server (40 px) replaced the placeholder
            ImageView icon = (ImageView) tab.getChildAt(0);
            assertEquals(40, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            WebView web = (WebView) main.fragments.get(i).getView().findViewById(R.id.webView);
            // Page paths from app.json resolve against the loopback server on port 18080.
            assertEquals("http://127.0.0.1:18080" + pages[i], shadowOf(web).getLastLoadedUrl());
        }
        TabFragment first = main.fragments.get(0);
        TabFragment second = main.fragments.get(1);
        // At start only the first tab's fragment is visible.
        assertTrue(second.isHidden());

        bar.getItem(1).performClick();
        // run(100) lets the switch finish before the hidden flags are read.
        phone.run(100);
        assertTrue(first.isHidden());
        assertFalse(second.isHidden());
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) bar.getItem(1).getChildAt(1)).getCurrentTextColor());

        // a rotation: the restored tabs still switch
        main = phone.recreate(MainActivity.class, 500).mainFragment();
        ((BottomBar) main.getView().findViewById(R.id.bottomBar)).getItem(1).performClick();
        phone.run(100);
        // After recreation the fragments are read again from the new MainFragment rather than
        // through first and second, which belong to the old instance.
        assertTrue(main.fragments.get(0).isHidden());
        assertFalse(main.fragments.get(1).isHidden());
    }
}
