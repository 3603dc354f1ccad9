/*
 * Feeds a list view one row per share provider. getCount and getItem read providers, and getView
 * fills a recycled or newly inflated providers_list row with the icon and label at the same
 * position. providers, images and names are parallel arrays, so they must keep the same length and
 * order, or getView reads past the end or shows mismatched rows.
 */
package jp.co.zalrivio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welsalor.tdolbymp__lite.R;

import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Rows of the share provider list: one providers_list row per entry of providers, in that order.
 */
public class SNSAdapter extends BaseAdapter {
	/**
	 * Public, so a click handler can turn a row position back into its provider.
	 */
	public SocialAuthAdapter.Provider[] providers = { SocialAuthAdapter.Provider.FACEBOOK, SocialAuthAdapter.Provider.TWITTER };
	int[] images = { R.drawable.facebook, R.drawable.twitter };
	String[] names = { "Facebook", "Twitter" };
	Context context;
	SocialAuthAdapter adapter;

	public SNSAdapter(Context context, SocialAuthAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public int getCount() {
		return providers.length;
	}

	public Object getItem(int position) {
		return providers[position];
	}

	public long getItemId(int position) {
		// A row's id is its position, so ids are only stable while the arrays stay unchanged.
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row is refilled rather than inflated again.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.providers_list, null);
		}
		((ImageView)v.findViewById(R.id.provider)).setImageResource(images[position]);
		((TextView)v.findViewById(R.id.providerText)).setText(names[position]);
		return v;
	}
}
