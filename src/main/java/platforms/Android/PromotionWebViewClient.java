/*
 * Intercepts navigation inside the promotion WebView. Marker hosts close the page or switch
 * notifications off or on. Store links are reopened in an external app with a tracking referrer
 * appended. Returning true keeps the WebView from loading the URL, while false lets it load
 * normally.
 */
package platforms.Android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import norrolio.gameconsole.services.SocialServiceUtils;

final class PromotionWebViewClient extends WebViewClient
{
	private PromotionActivity activity;
	
	PromotionWebViewClient(PromotionActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) 
    {
	    if (url != null && url.toLowerCase().contains("www.close.com")) {
	    	activity.finish();
	    	return true;
    	} else if (url != null && url.toLowerCase().startsWith("market://")) {
    		// For package suffix foo the referrer reads
    		// utm_source=foo_notification_prom&utm_campaign=notification&utm_medium=notification;
    		// URL-encoding keeps its & and = characters inside the single referrer parameter.
    		String referrerString="utm_source=" + SocialServiceUtils.getPackageSuffix(
    				view.getContext().getPackageName()) 
    				+ "_notification_prom" + "&utm_campaign=notification&utm_medium=notification";
    		
			url += ("&referrer=" + URLEncoder.encode(referrerString));
	        Intent launchAppCenterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        view.getContext().startActivity(launchAppCenterIntent);

	    	activity.finish();

    		return true;
    	} else if (url != null && url.toLowerCase().contains("www.disablenotifications.com")) {
	    	// Unlike the close and store cases, the page stays open after a notification toggle.
	    	activity.application.getNotificationScheduler().setEnabled(false);
    		return true;
    	} else if (url != null && url.toLowerCase().contains("www.enablenotifications.com")) {
	    	activity.application.getNotificationScheduler().setEnabled(true);
    		return true;
    	}
    	
    	return false;
    }
}
