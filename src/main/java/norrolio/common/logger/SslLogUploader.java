package norrolio.common.logger;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import norrolio.common.net.AppFiles;
import norrolio.common.net.SslHttpClient;
import norrolio.common.net.StreamReader;
import norrolio.common.net.ZipUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

/**
 * Uploads log files to server instances using https.
 */
public final class SslLogUploader implements LogUploader {

	private final String            uploadUrl;
	private Application             context;
	private final RemoteLogger      log = RemoteLogger.getInstance();

	/**
	 * Initializes a new instance of the
	 * {@link norrolio.common.logger.SslLogUploader} class with custom
	 * upload url.
	 */
	public SslLogUploader(final Application context, final String uploadUrl) {
		if ( null == context || null == uploadUrl ) {
			throw new IllegalArgumentException("Arguments must not be null! "
			        + "context = " + context + " uploadUrl = " + uploadUrl);
		} else if ( !uploadUrl.toLowerCase().startsWith("https")) {
	        throw new IllegalArgumentException("uploadUrl must start with https");
        } 

		this.context = context;
		this.uploadUrl = uploadUrl;

		log.logDebug("Created SSLAcceptAllLogSyncUploader with url: %s", uploadUrl);
	}

	@Override
	public final boolean upload(File uploadData) {
		
		// A null file is logged and reported as a failed upload rather than thrown.
		if ( null == uploadData ) {
			log.logError("Log file data cannot be null");
			return false;
		}

		boolean uploaded = false;

		FileInputStream is = null;
		File zipData = null;
		SslHttpClient client = null;
		try {
			 // A random UUID name keeps concurrent uploads from overwriting each other's zip file.
			 zipData = AppFiles.createFile(context, UUID.randomUUID().toString());


			 if ( null == zipData ) {
				 log.logError("Unable to create zip file!");
				 return false;
			 }

			 // create zip with the specified log file
             ZipUtil.zipFile(uploadData, zipData, "log.txt");

             // A zero-length zip means zipping failed; the finally block still deletes it.
             if ( zipData.isFile() && 0 == zipData.length() ) {
            	 // file is zero bytes, zip creation failed
            	 log.logError("Zip file is empty, ZipUtils.CreateZip() has failed!");
            	 return false;
             }
				 
			 is = new FileInputStream(zipData);

			// prepare http entity
			HttpPost post = new HttpPost(uploadUrl);
			// The zip file itself is streamed as the body; the input stream opened above is not
			// what gets sent.
			FileEntity entity = new FileEntity(zipData, "binary/octet-stream");
			post.setEntity(entity);

			// upload data to server using SSL client
			client = new SslHttpClient();
			HttpResponse result = client.execute(post);

			if ( null != result ) {
				StatusLine resultStatus = result.getStatusLine();

				if ( null != resultStatus && HttpStatus.SC_OK == resultStatus.getStatusCode() ) {
					// server returned OK
					HttpEntity responseEntity = result.getEntity();

					if ( null != responseEntity ) {
						// server returned entity, get its text
						String response = StreamReader.readText(responseEntity.getContent());
						log.logDebug("sendLogFile() received response from server: %s", response);

						// parse server response
						JSONObject json = new JSONObject(response);
						// Success requires HTTP 200 and a JSON body whose "d" field is true; a
						// missing "d" throws and is logged below.
						if ( json.getBoolean("d") ) {
							// server accepted the log file
							uploaded = true;
						} else {
							// server didn't accept the log
							log.logError("Upload failure, server returned: %s", json.toString());
						}
					} else {
						// server did not return any parsable result
						log.logError("Upload failure, response is null!");
					}
				} else {
					// bad http status from server
					log.logError("Unable to upload, bad http status code: %d", resultStatus.getStatusCode());
				}
			}

			

		} catch ( Exception e ) {
			// Any failure, including a non-JSON body, ends here and the method returns false.
			log.logException(e, "Unable to upload log file");
		} finally {
			if ( null != is ) {
				try {
					is.close();
				} catch ( IOException e ) {

				}
			}

			// Shutting the per-call client down closes its connection, read or not.
			if ( null != client ) {
				client.getConnectionManager().shutdown();
			}

			// The temporary zip is always removed, whether the upload succeeded or not.
			if ( null != zipData && zipData.exists() ) {
				zipData.delete();
			}
		}

		return uploaded;
	}

}
