/*
 * Drives MainActivity under Robolectric and checks how it uses its WebView. The shop page loads at
 * start under a green status bar, followed links stay in the WebView, and back presses walk its
 * history before finishing. A loading GIF shows between page start and page finish, and the page's
 * pay bridge answers through a JavaScript callback. Each test builds a fresh resumed activity in
 * setUp and inspects the WebView through its shadow.
 */
package com.briverex.mcjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.UiThreadWebView.class)
public class MainActivityTest {

    private static final String SHOP = "https://www.shop.example/Mob/";
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.wbv);
        web = shadowOf(webView);
    }

    @Test
    public void startLoadsShopUnderGreenStatusBar() {
        assertEquals(SHOP, web.getLastLoadedUrl());
        assertEquals(activity.getColor(R.color.colorGreen), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void followedLinkLoadsInSameWebView() {
        for (String url : new String[] {SHOP + "cart", "http://www.shop.example/", "https://other.example/"}) {
            // The proxy answers any request method with the parsed Uri, which is what getUrl
            // needs.
            Object request = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, (WebResourceRequest) request));
        }
        // All three links report handled, but only the shop link is loaded, so the http and
        // other-host links leave the cart URL last.
        assertEquals(SHOP + "cart", web.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInWebViewThenFinishes() {
        web.pushEntryToHistory(SHOP);
        web.pushEntryToHistory(SHOP + "cart");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingGifShowsWhilePageLoads() {
        ImageView image = activity.findViewById(R.id.image);
        assertEquals(View.INVISIBLE, image.getVisibility());
        web.getWebViewClient().onPageStarted(webView, SHOP, null);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(((GifDrawable) image.getDrawable()).isRunning());
        web.getWebViewClient().onPageFinished(webView, SHOP);
        assertEquals(View.INVISIBLE, image.getVisibility());
    }

    @Test
    public void pageCallsPayAndIsCalledBack() throws Exception {
        Object bridge = web.getJavascriptInterface("androidPay");
        Method pay = bridge.getClass().getMethod("showAndroid", String.class);
        pay.setAccessible(true);
        pay.invoke(bridge, "out_trade_no=1");
        String callback = "javascript:aliPayCallBack()";
        // Payment answers off the main thread, so the loop idles the main looper every 20 ms for
        // at most 250 rounds, about five seconds, until the callback URL is loaded.
        for (int i = 0; i < 250 && !callback.equals(web.getLastLoadedUrl()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(callback, web.getLastLoadedUrl());
    }

    // Takes calls on the UI thread alone, as on a device.
    @Implements(WebView.class)
    public static class UiThreadWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            // Calls from other threads are ignored, so a test sees a URL only if the code posts it
            // to the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.loadUrl(url);
            }
        }
    }
}
