// Stands in for Firebase Dynamic Links' link description (see FirebaseDynamicLinks): the builder makes the link from
// its values, as query parameters on the domain prefix (the deep link in "link"), with no shortening service.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ServerReply;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each part gathers query parameters in the order they are set and drops null values; a repeated
 * key keeps its first place but takes the later value. buildShortDynamicLink reads the builder
 * only when its posted main-thread work runs, then appends each pair to the parsed domain prefix:
 * prefix P, setLink(L), then Android package A give P?link=L&apn=A with L percent-encoded, and the
 * preview link adds d=1.
 */
public final class DynamicLink {
    static final String PARAMETER_LINK = "link";

    private DynamicLink() {
    }

    /** The query parameters that a part of the link adds to it. */
    static class Parameters {
        final Map<String, String> values = new LinkedHashMap<>();

        void put(String name, Object value) {
            if (value != null) {
                values.put(name, String.valueOf(value));
            }
        }
    }

    public static final class Builder {
        private final Parameters parameters = new Parameters();
        private String domainUriPrefix;

        public Builder setLink(Uri link) {
            parameters.put(PARAMETER_LINK, link);
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters android) {
            parameters.values.putAll(android.values);
            return this;
        }

        public Builder setIosParameters(IosParameters ios) {
            parameters.values.putAll(ios.values);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTags) {
            parameters.values.putAll(socialMetaTags.values);
            return this;
        }

        /** The link made here; its preview link is the same link asking for the preview page ("d=1"). */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return ServerReply.reply(() -> {
                Uri.Builder link = Uri.parse(domainUriPrefix).buildUpon();
                for (Map.Entry<String, String> parameter : parameters.values.entrySet()) {
                    link.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
                Uri shortLink = link.build();
                return new ShortDynamicLink(shortLink, shortLink.buildUpon().appendQueryParameter("d", "1").build());
            });
        }
    }

    public static final class AndroidParameters extends Parameters {
        public static final class Builder {
            private final AndroidParameters android = new AndroidParameters();

            public Builder(String packageName) {
                android.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                android.put("amv", minimumVersion);
                return this;
            }

            public AndroidParameters build() {
                return android;
            }
        }
    }

    public static final class IosParameters extends Parameters {
        public static final class Builder {
            private final IosParameters ios = new IosParameters();

            public Builder(String bundleId) {
                ios.put("ibi", bundleId);
            }

            public IosParameters build() {
                return ios;
            }
        }
    }

    public static final class SocialMetaTagParameters extends Parameters {
        public static final class Builder {
            private final SocialMetaTagParameters socialMetaTags = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                socialMetaTags.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                socialMetaTags.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                socialMetaTags.put("si", imageUrl);
                return this;
            }

            public SocialMetaTagParameters build() {
                return socialMetaTags;
            }
        }
    }
}
