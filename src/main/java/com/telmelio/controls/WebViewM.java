/*
 * Plain WebView subclass whose only added code is the layout constructor, so it can be declared in
 * XML.
 */
package com.telmelio.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/***
 * @Description 类描述：网页控件，调用方只用 WebView 自身的方法
 */
public class WebViewM extends WebView {

    public WebViewM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
