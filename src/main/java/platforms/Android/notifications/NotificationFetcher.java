/*
 * Keeps a local copy of a remote notifications JSON document current. sync first checks the
 * network, then sends a HEAD request and compares its Last-Modified date with the timestamp the
 * scheduler holds, and only then downloads the body with a GET. A download is accepted only if it
 * has status 200, a body, and text that parses as a JSON object. Its text and timestamp are then
 * handed to the scheduler, which is asked to check and schedule. Each request uses its own client,
 * whose connection manager is shut down in a finally block.
 */
package platforms.Android.notifications;

import android.app.Application;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

import norrolio.common.net.SslHttpClient;
import norrolio.common.net.StreamReader;
import norrolio.common.services.sync.SyncAdapter;
import norrolio.gameconsole.services.SocialServiceUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONObject;

/**
 * Downloads the notifications JSON and hands it to the scheduler when the remote copy has changed.
 */
public final class NotificationFetcher implements SyncAdapter {
	private static final String JSON_URL = "https://content.example/game-notifications/android-market/notifications.json";

	private final Application application;
	private final NotificationScheduler scheduler;

	public NotificationFetcher(Application application, NotificationScheduler scheduler) {
		this.application = application;
		this.scheduler = scheduler;
	}

	/**
	 * Answers true whenever it cannot show that the remote copy is old: a failed request, a
	 * non-200 status, a missing header or an unparsable date all lead to true, so sync then
	 * downloads. Example: stored 1000 and remote 2000 give true; equal values give false.
	 */
	private static boolean isRemoteNewer(long timestamp) {
		final HttpClient client = new SslHttpClient();
		try {
			HttpHead httpHead = new HttpHead(JSON_URL);
			final HttpResponse response = client.execute(httpHead);
			final StatusLine statusLine = response.getStatusLine();
			if (statusLine != null && statusLine.getStatusCode() == 200) {
				Header lastModifiedHeader;
				try {
					lastModifiedHeader = response.getFirstHeader("Last-Modified");
					if (lastModifiedHeader == null)
						return true;
				}
				catch (UnsupportedOperationException e) {
					// Without the header, assume the remote copy is newer
					return true;
				}
				try {
					long lastModified = DateUtils.parseDate(lastModifiedHeader.getValue()).getTime();
					return (lastModified > timestamp);
				}
				catch (DateParseException e) {
					return true;
				}
			}
		}
		catch (ClientProtocolException e) {
		}
		catch (IOException e) {
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		return true;
	}

	private static Bundle fetchNotifications() {
		Bundle res = null;

		HttpResponse response = null;
		final DefaultHttpClient client = new SslHttpClient();
		final HttpGet request = new HttpGet(JSON_URL);

		String json = null;
		try {
			response = client.execute(request);
			if (response != null) {
				final HttpEntity entity = response.getEntity();
				final StatusLine statusLine = response.getStatusLine();
				if (statusLine != null && statusLine.getStatusCode() == 200) {
					if (entity != null) {
						InputStream is = entity.getContent();
						json = StreamReader.readText(is);

						Header header = response.getFirstHeader("Last-Modified");
						// Defaults to the fetch time, so a response without a usable Last-Modified
						// header still records when it was taken.
						long timestamp = System.currentTimeMillis();
						if (header != null && header.getValue() != null) {
							try {
								timestamp = DateUtils.parseDate(header.getValue()).getTime();
							}
							catch (DateParseException e) {
								// An unreadable date keeps the time of this fetch
							}
						}

						try {
							// The parsed object is discarded; the call only rejects text that is
							// not a JSON object, and res is still null on that path.
							new JSONObject(json);
						}
						catch (Exception e) {
							return res;
						}

						res = new Bundle();
						res.putString("json", json);
						res.putLong("timestamp", timestamp);
						return res;
					}
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			client.getConnectionManager().shutdown();
		}

		return res;
	}

	@Override
	public final boolean sync() {
		if (!SocialServiceUtils.isNetworkAvailable(application))
			return false;

		// Being already current counts as a successful sync; only a missing network or a failed
		// download reports false.
		if (!isRemoteNewer(scheduler.getJsonTimestamp()))
			return true;

		Bundle fetchResult = fetchNotifications();
		if (fetchResult == null)
			return false;

		scheduler.saveJson(fetchResult.getString("json"));
		scheduler.saveJsonTimestamp(fetchResult.getLong("timestamp"));
		scheduler.checkAndSchedule();
		return true;
	}
}
