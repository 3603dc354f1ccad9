// Stand-in for the SocialAuth Android library's sign-in and posting, which no registry serves:
// it signs in at once and posts nowhere.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

public class SocialAuthAdapter {
	public enum Provider {
		FACEBOOK, TWITTER;

		/** The lower-case name, e.g. "twitter". */
		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	DialogListener listener;
	Provider provider;
	/** The text of the last updateStatus call, for checks. */
	public String last_status;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	/** Signs in at once: onComplete with an empty bundle. */
	public void authorize(Context context, Provider provider) {
		this.provider = provider;
		listener.onComplete(new Bundle());
	}

	/** Keeps the text and answers with the provider's name and HTTP 200. */
	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean share_all) {
		last_status = message;
		listener.onExecute(provider.toString(), 200);
	}
}
