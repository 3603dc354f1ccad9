package jp.co.zalrivio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welsalor.tdolbymp__lite.R;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Lets the user share the current track to a social network through the SocialAuth library.
 * showSNSDialog must run first: it stores the context and track details, creates the
 * SocialAuthAdapter and shows a list of providers. Picking a row starts authorization behind a
 * progress dialog. ResponseListener closes that dialog on every outcome and, only on success,
 * opens an editable message dialog whose button posts the text. MessageListener then reports the
 * result of the post in a toast.
 */
public class SNSManager {
	public static final boolean ENABLE_AUTHORIZING_INDICATOR = true;
	SocialAuthAdapter adapter;
	Activity activity;
	Context context;
	ListView listview;
	String music_name;
	String artist_name;
	CustomDialog list_dialog;
	ProgressDialog progress_dialog;
	
	public void showSNSDialog(Context context, String music_name, String artist_name) {
		this.context = context;
		this.music_name = music_name;
		this.artist_name = artist_name;
		
		LayoutInflater flater = LayoutInflater.from(this.context);
		View layout = flater.inflate(R.layout.dialog_sns, null);
		
		// ResponseListener receives the authorization outcome for whichever provider is picked
		// later.
		adapter = new SocialAuthAdapter(new ResponseListener());
        
		listview = (ListView)layout.findViewById(R.id.listview);
        listview.setAdapter(new SNSAdapter(this.context, adapter));
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
        		pushSNSItem(position);
        	}
        });
        
        list_dialog = new CustomDialog(this.context, layout);
        list_dialog.show();
	}

	public void pushSNSItem(int position) {
		// The row position indexes the provider array of the list's SNSAdapter, so the rows and
		// the providers must stay in the same order.
		SocialAuthAdapter.Provider provider = ((SNSAdapter) listview.getAdapter()).providers[position];
		
		// Every ResponseListener callback cancels the progress dialog created here; with the flag
		// off, those callbacks skip it as well.
		if(ENABLE_AUTHORIZING_INDICATOR) {
			progress_dialog = new ProgressDialog(context);
		    progress_dialog.setMessage("Loading...");
		    progress_dialog.show();
		}
		
	    adapter.authorize(context, provider);
	}

	public void showShareTextDialog() {
		final Dialog msgDialog = new Dialog(context);
	    msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    msgDialog.setContentView(R.layout.dialog_share_text);
	    TextView txtvw = (TextView) msgDialog.findViewById(R.id.dialogTitle);
	    txtvw.setText("Share Update");
	    final EditText edit = (EditText) msgDialog.findViewById(R.id.editTxt);
	    // The default message embeds the track and artist names that showSNSDialog stored.
	    String default_text = "Now playing 【" + music_name + "】 by 【" + artist_name +"】 with #TxDOLBY";
	    edit.setText(default_text);
	    Button update = (Button) msgDialog.findViewById(R.id.update);
	    msgDialog.show();

	    // Posting first closes both the message dialog and the provider dialog, then sends the
	    // edited text, and the result arrives in MessageListener.
	    update.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            msgDialog.dismiss();
	            list_dialog.dismiss();
	            adapter.updateStatus(edit.getText().toString(), new MessageListener(), false);
	        }
	    });
	}

	private final class ResponseListener implements DialogListener {
	    public void onComplete(Bundle values) {
	    	if(ENABLE_AUTHORIZING_INDICATOR)
	    		progress_dialog.cancel();
	    	
	        showShareTextDialog();
	    }
	    public void onError(SocialAuthError error) {
	    	error.printStackTrace();
	    	if(ENABLE_AUTHORIZING_INDICATOR)
	    		progress_dialog.cancel();
	    }
	    public void onCancel() {
	    	if(ENABLE_AUTHORIZING_INDICATOR)
	    		progress_dialog.cancel();
	    }
	    public void onBack() {
	    	if(ENABLE_AUTHORIZING_INDICATOR)
	    		progress_dialog.cancel();
	    }
	}

	private final class MessageListener implements SocialAuthListener<Integer> {
	    public void onExecute(String provider, Integer t) {
	        Integer status = t;
	        // Capitalizes the provider name for display, so "abc" becomes "Abc". An empty name
	        // would make substring throw.
	        String pr = provider.substring(0, 1).toUpperCase()
	                + provider.substring(1, provider.length());
	        // Only statuses 200, 201 and 204 count as posted; any other status is reported as not
	        // posted.
	        if (status.intValue() == 200 || status.intValue() == 201 
	        		|| status.intValue() == 204) {
	            Toast.makeText(context, "Message posted on " + pr, Toast.LENGTH_LONG).show();
	        }
	        else {
	            Toast.makeText(context, "Message not posted " + pr, Toast.LENGTH_LONG).show();
	        }
	    }
	    public void onError(SocialAuthError e) {
	    }
	}

	public class CustomDialog extends Dialog {
	    public CustomDialog(Context context, View dialog) {
	        super(context);

	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        setContentView(dialog);

	        // A transparent decor background lets the inflated layout draw its own edges instead
	        // of the default dialog background.
	        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
	    }
	}
}
