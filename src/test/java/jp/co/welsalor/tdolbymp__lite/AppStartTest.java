/*
 * Launches the app on the folder from Host.musicDir and checks the first screen: the tab count,
 * the artist count label and the artist rows, section headers included.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.ArtistListActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens MainActivity with five tabs on the Artist tab. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launchOpensArtistTabWithSections() {
		MainActivity main = Host.start(Host.musicDir()).get();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		ArtistListActivity artists = (ArtistListActivity) main.getCurrentActivity();
		// The label is the count followed by the localized word, so two artists give "2" plus
		// R.string.artist_label.
		assertEquals("2" + artists.getString(R.string.artist_label),
				((TextView) artists.findViewById(R.id.txt_artist_num)).getText().toString());
		ListView list = (ListView) artists.findViewById(R.id.artist_list);
		// Header and artist rows interleave, and the kana section comes before the Latin one.
		assertEquals("[さ, さくら, A, Alpha Band]", Rows.of(list).toString());
	}
}
