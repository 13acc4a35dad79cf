// Stands in for Firebase Dynamic Links, whose link service lives in Google Play services (a host program that isn't
// here): links are made and read here, with no shortening service.
// How the host gives a link: when a shared link is opened on a device that has the app, the link service starts the
// app's launcher activity with the link, as it was shared, in the string extra EXTRA_LINK. IntroActivity hands its
// extras on to MainActivity, whose getDynamicLink(getIntent()) reads it here.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ServerReply;

public class FirebaseDynamicLinks {
    /** The launch intent's extra holding the link the app was opened with. */
    public static final String EXTRA_LINK = "com.google.firebase.dynamiclinks.LINK";

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** Answers the deep link that the intent's link carries, or no data when it carries none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        String opened = intent.getStringExtra(EXTRA_LINK);
        return ServerReply.reply(() -> {
            String deepLink = opened == null ? null : Uri.parse(opened).getQueryParameter(DynamicLink.PARAMETER_LINK);
            return deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink));
        });
    }
}
