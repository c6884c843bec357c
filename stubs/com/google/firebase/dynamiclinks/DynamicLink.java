// Stand-in for Firebase Dynamic Links' DynamicLink (see FirebaseDynamicLinks): the builder makes the link
// locally in the long form, with no link server.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                throw new IllegalArgumentException("Link and domain URI prefix are required");
            }
            // Only link, apn and ibi are written; the library's parameter builders also offer
            // fallback URLs and minimum versions, which this stub lacks.
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                uri.appendQueryParameter("ibi", iosParameters.bundleId);
            }
            return new DynamicLink(uri.build());
        }

        /** No link server: the "short" link is the long form built locally. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE);
        }

        /**
         * The suffix is ignored here: SHORT and UNGUESSABLE both give the locally built long link,
         * where the library asks the link server for a short one.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            try {
                Uri uri = buildDynamicLink().getUri();
                return Tasks.forResult(new ShortDynamicLink() {
                    @Override
                    public Uri getShortLink() {
                        return uri;
                    }

                    @Override
                    public Uri getPreviewLink() {
                        return uri.buildUpon().appendQueryParameter("d", "1").build();
                    }
                });
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** For this app's own package. */
            public Builder() {
                this(FirebaseApp.getInstance().getApplicationContext().getPackageName());
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
