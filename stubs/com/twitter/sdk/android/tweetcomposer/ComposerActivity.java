// Stand-in for Twitter Kit's ComposerActivity (com.twitter.sdk.android.tweetcomposer), which no
// registry serves. Only its Builder is here: it makes an intent that shares the text and image
// through the system's share sheet, as the Twitter composer can't be reached.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");

        public Builder(Context context) {
        }

        public Builder session(TwitterSession session) {
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            return this;
        }

        public Builder text(String text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
