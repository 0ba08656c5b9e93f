/*
 * Checks that the web view wrapper passes game-script calls to a WebView and reports page events
 * back as messages to the game object Browser. Before each test it creates the view, runs the
 * looper, and pulls the private webView field by reflection, since the assertions need the
 * Robolectric shadow of that WebView. The first test reads layout, visibility and the shadow's
 * recorded calls. The second calls the installed WebViewClient directly, as the page engine would,
 * and waits for each message.
 */
package com.galnenia.webView;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galnenia.GameHost;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AndroidWebViewTest extends GameHost {
    private final AndroidWebView browser = new AndroidWebView();
    private WebView webView;

    @Before
    public void create() throws Exception {
        browser.create("Browser");
        // The looper runs before the field is read, so the view exists by then.
        idle();
        // The page lives in the one layout that the first activity holds.
        Field page = AndroidWebView.class.getDeclaredField("webView");
        // The field is private, so access must be opened before get.
        page.setAccessible(true);
        webView = (WebView) page.get(browser);
    }

    @Test
    public void aGameScriptDrivesThePage() {
        // x and y become the left and top margins, and width and height the layout size: 10, 20,
        // 300, 400 gives leftMargin 10, topMargin 20, width 300.
        browser.setRect(10, 20, 300, 400);
        browser.setVisibility(true);
        browser.loadURL("http://portal.example/news");
        browser.loadURL("http://portal.example/news/1");
        idle();
        // The shadow answers canGoBack false by default, so it is set true before goBackPage, and
        // exactly one goBack is then recorded.
        shadowOf(webView).setCanGoBack(true);
        browser.goBackPage();
        browser.goForwardPage();
        browser.reloadPage();
        browser.evaluateJavascript("show()");
        idle();
        FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(10, rect.leftMargin);
        assertEquals(20, rect.topMargin);
        assertEquals(300, rect.width);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Reloading records no new url, so the last loaded one is still the second page.
        assertEquals("http://portal.example/news/1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals("show()", shadowOf(webView).getLastEvaluatedJavascript());

        browser.loadData("<p>news</p>", "text/html", "UTF-8");
        browser.postURL("http://portal.example/form", new byte[] {1});
        browser.setVisibility(false);
        idle();
        // loadData reaches the WebView as loadDataWithBaseURL.
        assertEquals("<p>news</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // Hiding sets GONE rather than INVISIBLE.
        assertEquals(View.GONE, webView.getVisibility());

        browser.destroy();
        idle();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // destroy also detaches the view from its parent layout.
        assertEquals(null, webView.getParent());
    }

    @Test
    public void pageEventsReachTheGame() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        browser.addSchema("game");
        // A url whose scheme was added is taken over and sent to the game. Other urls return false
        // and load normally.
        assertTrue(client.shouldOverrideUrlLoading(webView, "game://close"));
        assertEquals("game://close", waitFor("OnShouldOverrideLoading"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://portal.example/next"));

        client.onPageStarted(webView, "http://portal.example/next", null);
        assertEquals("http://portal.example/next", waitFor("OnPageStarted"));
        client.onPageFinished(webView, "http://portal.example/next");
        assertEquals("http://portal.example/next", waitFor("OnPageFinished"));
        client.onReceivedError(webView, request("http://portal.example/gone"), new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        // The error message ends with code, description and url, joined by " | ".
        assertTrue(waitFor("OnReceivedError").endsWith("-2 | host lookup | http://portal.example/gone"));
    }

    private static WebResourceRequest request(String url) {
        // Only the url varies; the other answers describe a main-frame GET with no redirect,
        // gesture or headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
