// Stand-in for the SocialAuth Android library's sign-in and posting, which no registry serves:
// it signs in at once and posts nowhere.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);
	void onError(SocialAuthError error);
	void onCancel();
	void onBack();
}
