// Stand-in for the Facebook Android SDK (com.facebook.share.widget.ShareButton): a Button,
// placed by layouts, that shares its content when clicked. As on the real one, a click runs the
// app's own click listener first and then the share attempt. No post is ever made: no one is
// signed in to Facebook here, so with content set the attempt ends at once in the registered
// callback's onError (a FacebookException saying so).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
    private ShareLinkContent shareContent;
    private FacebookCallback<Sharer.Result> callback;
    private View.OnClickListener externalListener;

    public ShareButton(Context context) {
        super(context);
        init();
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(v -> {
            if (externalListener != null) externalListener.onClick(v);
            share();
        });
    }

    /** The app's listener runs before the share attempt. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        externalListener = listener;
    }

    public void setShareContent(ShareLinkContent shareContent) {
        this.shareContent = shareContent;
    }

    public ShareLinkContent getShareContent() {
        return shareContent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    private void share() {
        if (shareContent != null && callback != null) {
            callback.onError(new FacebookException("Cannot share to Facebook: not signed in"));
        }
    }
}
