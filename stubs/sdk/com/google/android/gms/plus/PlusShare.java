/* Stand-in for Google+ sharing (a retired service): the builder makes a plain share intent. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private CharSequence text = "";
		private Uri url;

		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			this.url = url;
			return this;
		}

		public Intent getIntent() {
			// Text and URL join into EXTRA_TEXT here, unlike Google+, which keeps the URL
			// separate.
			intent.putExtra(Intent.EXTRA_TEXT, url == null ? text.toString() : text + " " + url);
			return intent;
		}
	}
}
