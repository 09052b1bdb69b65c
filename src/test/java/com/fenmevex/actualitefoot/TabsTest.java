/*
 * Runs each tab end to end against a local HTTP server bound to the port of the news feed URL, so
 * all four feed URLs are expected to share that port. checkTab takes one tab through a first load,
 * a tap with a pull during the tap's four-second wait, an offline tap, a cache rewrite and a
 * failed feed. feedsAnsweringAfterTheScreenIsGone holds every feed until MainActivity is
 * destroyed. showTab and waitFor are also used by other code in the package.
 */
package com.fenmevex.actualitefoot;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevex.actualitefoot.activities.MainActivity;
import com.fenmevex.actualitefoot.activities.WebViewActivity;
import com.fenmevex.actualitefoot.dbmanager.DatabaseHandler;
import com.fenmevex.actualitefoot.model.AppEntity;
import com.gc.materialdesign.widgets.SnackBar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each tab as MainActivity holds it, fed by a server on the port of the feed URLs: it lists and
 * caches its feed, loads it again on a pull, opens a tapped row's link, shows the SnackBar when
 * offline, and lists its cache when the feed fails.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** Feed bodies by path; a path without one answers 500. */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    /** Requests wait for this before they are answered. */
    private volatile CountDownLatch held = new CountDownLatch(0);
    private HttpServer server;

    @Before
    public void startFeedServer() throws IOException {
        // Only the port is taken from the URL; the server answers any path under "/", and the
        // feeds map tells the four feeds apart by path.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_news)).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // With the default latch at zero this returns at once. openAndDestroyMain
                    // swaps in a latch of one, so each request waits here until the latch counts
                    // down or 10 s pass.
                    held.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                String body = feeds.get(exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                // A length of -1 tells HttpServer there is no body, which covers the 500 case,
                // whose byte array is empty.
                exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopFeedServer() {
        server.stop(0);
    }

    @Test
    public void newsTab() throws Exception {
        checkTab(0, R.string.url_news, "NEWS", R.id.tab_list, 2000);
    }

    @Test
    public void transfersTab() throws Exception {
        checkTab(1, R.string.url_transfers, "TRANSFERS", R.id.tab_list, 2000);
    }

    @Test
    public void top10Tab() throws Exception {
        // The last argument is the wait, in ms, that this tab is expected to take between a pull
        // and its reload; top 10 and videos use longer waits than news and transfers.
        checkTab(2, R.string.url_top10, "TOP", R.id.tab_list, 2500);
    }

    @Test
    public void videosTab() throws Exception {
        checkTab(3, R.string.url_videos, "VIDEOS", R.id.videos_list, 3000);
    }

    /**
     * tab is the pager position, table the cache table the tab writes, listId the ListView inside
     * the tab's fragment, and refreshMs the tab's reload delay after a pull. The steps share one
     * MainActivity until the last part, which launches fresh ones.
     */
    private void checkTab(int tab, int urlId, String table, int listId, int refreshMs)
            throws Exception {
        String path = Uri.parse(RuntimeEnvironment.getApplication().getString(urlId)).getPath();
        // feed("a", 2) gives rows a0 and a1, so the list must reach two rows, row 1 must show
        // "a1", and the same row must be second in the cache.
        feeds.put(path, feed("a", 2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = showTab(main, tab, listId);
        waitFor(() -> list.getCount() == 2);
        assertEquals("a1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_title)).getText());
        List<AppEntity> cached = new DatabaseHandler(main).getAllEntities(table);
        assertEquals(2, cached.size());
        assertEquals("http://localhost/a1", cached.get(1).getLink());
        assertEquals("http://localhost/a1.png", cached.get(1).getImageURL());

        // Online, a tap shows the progress dialog, then opens the row's link after 4 s, though a
        // pull in between loads a shorter feed after the tab's delay.
        shadowOf(list).performItemClick(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        feeds.put(path, feed("b", 1));
        pull((SwipeRefreshLayout) list.getParent());
        // Idling for the tab's delay lets the reload request go out; waitFor then runs the main
        // looper until Volley delivers the one-row feed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(refreshMs));
        waitFor(() -> list.getCount() == 1);
        assertEquals("b0", ((AppEntity) list.getItemAtPosition(0)).getTitle());
        // The two idles add up to the 4000 ms since the tap; for the top 10 tab that is 2500 then
        // 1500. The link opened is still a1, taken from the row tapped before the list was
        // replaced.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000 - refreshMs));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The videos tab hands the link to any app through ACTION_VIEW, while the other tabs open
        // WebViewActivity with the link in the "link" extra.
        if (tab == 3) {
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("http://localhost/a1", opened.getDataString());
        } else {
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("http://localhost/a1", opened.getStringExtra("link"));
        }
        assertFalse(progress.isShowing());

        // Offline, a tap shows the SnackBar, whose Connect action opens the Wi-Fi settings.
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the tab treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(list).performItemClick(0);
        Dialog snackBar = ShadowDialog.getLatestDialog();
        assertTrue(snackBar instanceof SnackBar && snackBar.isShowing());
        ArrayList<View> texts = new ArrayList<>();
        // findViewsWithText matches case-insensitively and by containment, so each match is
        // checked for the exact word before it is clicked.
        snackBar.getWindow().getDecorView().findViewsWithText(texts, "Connect", View.FIND_VIEWS_WITH_TEXT);
        for (View text : texts) {
            if ("Connect".equals(((TextView) text).getText().toString())) {
                text.performClick();
            }
        }
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // A new launch's good load rewrites the cache; when the feed fails, the tab lists it.
        feeds.put(path, feed("c", 1));
        final ListView again = showTab(Robolectric.buildActivity(MainActivity.class).setup().get(), tab, listId);
        waitFor(() -> again.getCount() == 1);
        // The cache holds exactly the new feed's single row, so a good load replaces the table's
        // rows rather than adding to them.
        assertEquals(1, new DatabaseHandler(main).getAllEntities(table).size());
        feeds.clear();
        // With feeds empty, every path answers 500, so this list can only fill from the cache
        // written just above.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView failed = showTab(gone.get(), tab, listId);
        waitFor(() -> failed.getCount() == 1);
        assertEquals("http://localhost/c0", ((AppEntity) failed.getItemAtPosition(0)).getLink());

        // A tap opens nothing when its screen is gone before the 4 s are up.
        shadowOf(failed).performItemClick(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Destroying the activity before the 4 s are idled checks that the pending open is dropped
        // along with its screen.
        gone.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(gone.get()).getNextStartedActivity());
    }

    /**
     * Feeds that answer once MainActivity is gone: the tabs still cache them, and when they fail,
     * still list the cache.
     */
    @Test
    public void feedsAnsweringAfterTheScreenIsGone() throws Exception {
        int[] urls = {R.string.url_news, R.string.url_transfers, R.string.url_top10, R.string.url_videos};
        final String[] tables = {"NEWS", "TRANSFERS", "TOP", "VIDEOS"};
        for (int url : urls) {
            feeds.put(Uri.parse(RuntimeEnvironment.getApplication().getString(url)).getPath(), feed("a", 2));
        }
        openAndDestroyMain();
        // The destroyed activity's requests are answered only after destroy, yet each table is
        // expected to reach two rows.
        waitFor(() -> {
            for (String table : tables) {
                if (new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllEntities(table).size() != 2) {
                    return false;
                }
            }
            return true;
        });
        feeds.clear();
        // The adapters are taken before destroy. Their counts can reach 2 only from cache reads
        // done after the screen is gone, because every feed now answers 500.
        final ListAdapter[] adapters = openAndDestroyMain();
        waitFor(() -> {
            for (ListAdapter adapter : adapters) {
                if (adapter.getCount() != 2) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Shows each tab while the feeds are held, destroys MainActivity, then lets them answer. */
    private ListAdapter[] openAndDestroyMain() {
        // The new latch must be in place before any tab is shown, since the server thread reads
        // held when each request arrives.
        held = new CountDownLatch(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListAdapter[] adapters = new ListAdapter[4];
        for (int tab = 0; tab < 4; tab++) {
            adapters[tab] = showTab(controller.get(), tab, tab == 3 ? R.id.videos_list : R.id.tab_list).getAdapter();
        }
        // The latch counts down only after destroy, so every response reaches a tab whose activity
        // is gone.
        controller.pause().stop().destroy();
        held.countDown();
        return adapters;
    }

    private static String feed(String name, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append(String.format(
                    "{\"title\":\"%1$s%2$d\",\"link\":\"http://localhost/%1$s%2$d\",\"imglink\":\"http://localhost/%1$s%2$d.png\"}",
                    name, i));
        }
        return json.append("]").toString();
    }

    static ListView showTab(MainActivity main, int tab, int listId) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab);
        // Idling runs the page change's fragment transaction, so the fragment and its view exist
        // before the lookup by FragmentPagerAdapter's tag.
        shadowOf(getMainLooper()).idle();
        return (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(listId);
    }

    /**
     * Calls the tab's refresh listener as the layout does at the end of a pull: the host does not
     * run the spinner's animation, which ends the pull.
     */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // mListener is a private field of the support library's SwipeRefreshLayout; if the field
        // were renamed, this would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Runs the main looper, where Volley answers, until the condition holds, for 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives Volley's network threads time to work, and idle then runs the
            // responses they posted to the main looper.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
