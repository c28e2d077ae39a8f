/*
 * Shows one of two web pages in a WebView, chosen by the int extra type, with a matching title.
 * onCreate binds the WebView through ButterKnife and finds the title with findViewById. It then
 * builds the URL from Common.host and the chosen page, configures the WebView and loads the page.
 * The Back key walks the WebView's history before closing the screen, and onDestroy detaches and
 * destroys the WebView.
 */
package com.evlarix.view;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.common.Common;
import com.evlarix.presenter.IBasePresenter;

//用户协议
public class UserServiceActivity extends BaseActivity<IBasePresenter> {


    //网页
    @BindView(R.id.webView1)
    WebView webView1;
    //标题
    AppCompatTextView titleUserservice;

    @Override
    protected IBasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service);
        //注册注解功能
        ButterKnife.bind(this);
        // ButterKnife.bind above must come after setContentView, because it looks up webView1 in
        // the inflated layout.
        setStatusBarLightTextColor(true);
        // titleUserservice has no BindView, so it is found here; it must be set before the switch
        // below writes its text.
        inintView();
        String url ;
        // A type of 0, or a missing extra (which defaults to 0), selects the user agreement. Any
        // other value, such as 1 or 5, selects the privacy page.
        switch (getIntent().getIntExtra("type",0)){
            case 0:
                url= "http://" + Common.host("203.0.113.10") + ":8888/app/userAgreement.html";
                titleUserservice.setText(getString(R.string.text_useragreement));
                break;
            default:
                url="http://" + Common.host("203.0.113.10") + ":8888/app/userPrivacy.html";
                titleUserservice.setText(getString(R.string.text_privacy));
                break;
        }
        setWebView(url);
    }

    private void inintView() {
        titleUserservice = findViewById(R.id.title_userservice);

    }


    private void setWebView(String url){
        WebSettings webSettings = webView1.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript, windows opened by scripts and the app cache are all turned off. The page is
        // laid out with a wide viewport and can be zoomed.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportZoom(true);

        //  布局
        webSettings.setUseWideViewPort(true); // 适应屏幕

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //设置缩放工具
        webSettings.setDisplayZoomControls(true);
        // 默认文字大小
        webSettings.setDefaultFontSize(40);

        webView1.loadUrl(url);

    }
    /**
     * 监听键盘中的Back，实现Webview的回退功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches and returns true. Other keys return false without
        // calling super, so they skip the activity's default key handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView1.canGoBack()) {
                webView1.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (webView1 != null) {
            // The WebView is removed from its parent before destroy, so it is no longer attached
            // to the window when it is destroyed.
            ViewParent parent = webView1.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView1);
            }
            webView1.getSettings().setJavaScriptEnabled(false);
            webView1.destroy();
        }
        super.onDestroy();
    }
}
