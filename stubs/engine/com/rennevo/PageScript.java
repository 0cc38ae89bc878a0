/*
 * Stand-in for a web page's JavaScript, which Robolectric does not run, only as far as the HTML edit
 * field needs it: the page's call HtmlEditFieldJS.GetHTML(…) hands the HTML that was loaded back to
 * the web view's "HtmlEditFieldJS" interface. As on a device, the answer comes a moment later on
 * another thread, not before evaluateJavascript returns.
 */
package com.rennevo;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.lang.reflect.Method;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageScript extends ShadowWebView {
    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Object js = getJavascriptInterface("HtmlEditFieldJS");
        if (js == null || !script.startsWith("HtmlEditFieldJS.GetHTML(") || getLastLoadDataWithBaseURL() == null)
            return;
        String html = getLastLoadDataWithBaseURL().data;
        new Thread(() -> {
            try {
                Thread.sleep(50);
                Method getHtml = js.getClass().getMethod("GetHTML", String.class);
                getHtml.setAccessible(true);
                getHtml.invoke(js, html);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }
}
