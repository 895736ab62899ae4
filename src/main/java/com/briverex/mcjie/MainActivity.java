/*
 * Hosts a full-screen WebView on the shop's mobile pages and links it to the Alipay SDK. Page
 * script calls androidPay.showAndroid with an order string. GoAliPay then runs PayTask.payV2 on a
 * new thread and sends the result to mHandler. mHandler calls JSCallBack on the main thread, which
 * invokes the page's aliPayCallBack(). A loading GIF shows while each page loads, links are kept
 * on the shop site, and the back key walks WebView history first.
 */
package com.briverex.mcjie;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;

import java.io.IOException;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {

    /**
     * Marks pay-result messages; handleMessage ignores every other what value.
     */
    private static final int SDK_PAY_FLAG = 2;
    private static final String SHOP = "https://www.shop.example/";
    private WebView webview;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Log.e("回调", msg.toString());
                    //返回到主线程调用JS事件通知网站交易状况
                    JSCallBack();
                    break;
                }
                default:
                    break;
            }
        };
    };

    private void JSCallBack(){
        // The javascript: URL runs aliPayCallBack in the page that is currently loaded. webview
        // must already be set by CreateWebView.
        webview.post(new Runnable() {
            @Override
            public void run() {
                //通知JS支付回调方法
                webview.loadUrl("javascript:aliPayCallBack()");
            }
        });
    }
    GifImageView gifImageView;
    GifDrawable gifFromAssets;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //请求使用没有标题栏的活动主题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();//隐藏标题栏
        }

        gifImageView= findViewById(R.id.image);
        try {
            gifFromAssets = new GifDrawable(getAssets(), "loading.gif");
            gifImageView.setImageDrawable(gifFromAssets);
            // The GIF stays hidden until onPageStarted shows it.
            gifImageView.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
        }
        Eyes.setStatusBarColor(this,ContextCompat.getColor(this,R.color.colorGreen)); //设置绿色状态栏
        CreateWebView();
    }

    private void CreateWebView(){
        webview = findViewById(R.id.wbv);
        webview.getSettings().setJavaScriptEnabled(true);//支持Js
        // Only the @JavascriptInterface method is visible to page script, as window.androidPay. It
        // runs on a WebView thread, not the main thread.
        webview.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void showAndroid(String orderInfo) {
                //网页调用此方法并传入订单信息，发起支付宝支付
                Log.e("参数 = ",orderInfo);
                GoAliPay(orderInfo);
            }
        }, "androidPay");

        webview.setWebViewClient(new WebViewClient(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Above API 21, every navigation is consumed. A URL starting with SHOP, such as
                // SHOP + "Mob/cart", is reloaded in this view, and any other URL is dropped. At
                // API 21 or below, the default handling decides.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                    //由当前WebView加载本站的网址，站外的不加载
                    if(request.getUrl().toString().startsWith(SHOP))
                        view.loadUrl(request.getUrl().toString());
                    return true;
                }
                else{
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            //加载webView
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("Start","开始加载");
                super.onPageStarted(view, url, favicon);
                // This runs on every page start, so the GIF reappears and restarts for each load.
                gifImageView.setVisibility(View.VISIBLE);//显示等待页面
                gifFromAssets.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("End","结束加载");
                super.onPageFinished(view, url);
                // The GIF is only hidden here and is not stopped.
                gifImageView.setVisibility(View.INVISIBLE);//等待页面消失
            }
        });

        // The first page is the Mob/ path under SHOP.
        webview.loadUrl(SHOP + "Mob/");
    }

    /** 当系统"返回"按键被点击时被调用 */
    @Override
    public void onBackPressed() {
        //如果当前加载的H5页面可以返回前一个页面
        Log.e("onback","web-----"+webview.canGoBack());
        // Back steps through page history first and only closes the activity when no earlier page
        // exists.
        if (webview.canGoBack()){
            webview.goBack(); // 返回前一个页面
            Log.e("onback","web--3333333---");
        }else{
            super.onBackPressed();
        }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    private void GoAliPay(final String info) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                // payV2 blocks until the payment flow ends and returns a result map, so it runs on
                // its own thread.
                Map<String, String> result = alipay.payV2(info, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage moves the result from the pay thread to the main-thread handler.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
