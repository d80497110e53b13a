package com.solrazo.cycle.android.modules.other;

import android.webkit.JavascriptInterface;

// Hands the help payload to the page's scripts
public class HelpJsBridge {

    private String helpPayload;

    public HelpJsBridge(String helpPayload) {
        this.helpPayload = helpPayload;
    }

    @JavascriptInterface
    public String getGrabUser() {
        return helpPayload;
    }

}
