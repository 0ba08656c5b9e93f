/*
 * Holds one full-screen FrameLayout placed on top of the Unity activity's content to host the web
 * views. The static initializer builds the single instance and calls init, which creates the
 * layout on the calling thread and queues adding it to the activity on the UI thread. addView and
 * removeView then change that layout's children.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewLayout
{
    /**
     * Set in the static block, so it already exists when getInstance is first called.
     */
    private static WebViewLayout _instance;
    private boolean                      _isInit = false;
    private FrameLayout          _layout = null;

    public static WebViewLayout getInstance()
    {
        return _instance;
    }

    static
    {
        _instance = new WebViewLayout();
        _instance.init();
    }

    // WebViewLayout() クラスORインスタンスの作成をクラス内からのみに制限
    private WebViewLayout()
    {
    }

    public void init()
    {
        // The static block already ran init, so later public calls return here.
        if( _isInit ) return;

        final Activity activity = UnityPlayer.currentActivity;
        _layout = new FrameLayout(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings( "deprecation" )
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                activity.addContentView(_layout, params);
                _layout.setFocusable(true);
                _layout.setFocusableInTouchMode(true);
            }
        });
        _isInit = true;
    }

    /**
     * Changes the view tree directly, so it must run on the UI thread, as AndroidWebView's UI
     * tasks do.
     */
    public void addView(View v)
    {
        _layout.addView(v);
    }

    public void removeView(View v)
    {
        _layout.removeView(v);
    }
}
