/* Stand-in for the Facebook SDK 3 feed dialog (a sign-in service, not rebuilt): an empty dialog. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context) {
		super(context);
	}

	public static class FeedDialogBuilder {
		private final Context context;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
		}

		/**
		 * The listener is dropped and never called, unlike the SDK's builder, which reports the
		 * dialog's result to it.
		 */
		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context);
		}
	}
}
