/*
 * Shows a promotion page from the intent's url extra in a full-screen WebView, whose
 * PromotionWebViewClient handles the page's special links. The activity finishes at once when
 * offline or when the URL is missing or is not http or https. It also finishes whenever it is
 * paused, so it never lingers behind the game.
 */
package platforms.Android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;
import norrolio.gameconsole.services.SocialServiceUtils;

public class PromotionActivity extends Activity
{
	GameApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//check for internet connection
		if (!SocialServiceUtils.isNetworkAvailable(this))
		{
			Toast.makeText(this, "Not connected to the internet...", Toast.LENGTH_SHORT).show();
			
			finish();
		}
		else
		{
			// Kept in a field so PromotionWebViewClient can reach the notification scheduler.
			application = (GameApplication)getApplication();
			
			WebView wv = new WebView(this);
			wv.getSettings().setJavaScriptEnabled(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.5f);
			wv.setLayoutParams(lp);

			String url = getIntent().getStringExtra("url.extra");
			if(url != null && isWebUrl(url))
			{
				wv.loadUrl(url);
			}
			else
			{
				finish();
				return;
			}
			
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			ll.addView(wv);
			
			wv.setWebViewClient(new PromotionWebViewClient(this));
			
			setContentView(ll);
		}
	}
	
	private static boolean isWebUrl(String url)
	{
		// The scheme check is case-insensitive: an HTTPS address passes, while a market link or an
		// address without a scheme returns false.
		String scheme = Uri.parse(url).getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		finish();
	}
}
