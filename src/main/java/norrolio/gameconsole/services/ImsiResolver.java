/*
 * Resolves the device subscriber identity (IMSI) through a single instance created when the class
 * loads. getImsi tries three sources in order. First comes a non-empty string resource named
 * simulatedIMSI in the calling package, then the TelephonyManager subscriber id. If that id is
 * null or 12 characters or shorter, it tries the first line printed by the getprop ril.IMSI
 * command. Any result starting with 000 becomes null, so callers get null or an id not starting
 * with 000. Progress and failures go to the shared RemoteLogger debug log.
 */
package norrolio.gameconsole.services;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import norrolio.common.logger.RemoteLogger;

public final class ImsiResolver {
    private RemoteLogger logger;
    private static ImsiResolver instance;

    public static ImsiResolver getInstance() {
        return instance;
    }

    /**
     * Valid means non-null and at least 13 characters, so a 12-character id still counts as short.
     */
    private static boolean isValidImsi(final String imsi) {
        if (imsi == null) {
            return false;
        }
        return (imsi.length() > 12);
    }

    private void logMessage(final String message) {
        this.logger.logDebug(message, new Object[0]);
    }

    public final String getImsi(final Context context) {
        TelephonyManager phone;
        String imsi;
        // getIdentifier returns 0 when no such resource exists, so the lookup is skipped instead
        // of throwing.
        int id = context.getResources().getIdentifier(
                "simulatedIMSI", "string", context.getPackageName());
        String simulated = null;
        if (id != 0) {
            simulated = context.getString(id);
        }
        // An empty resource string is treated as absent and falls through to the real telephony
        // lookup.
        if ((simulated != null) && (simulated.length() > 0)) {
            this.logMessage("IMSI is simulated");
            imsi = simulated;
        }
        else {
            phone = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            imsi = phone.getSubscriberId();

            if (!isValidImsi(imsi)) {
                this.logMessage("an invalid (short or null) IMSI number was extracted. resolving to sim extraction alternative using the runtime "
                        + imsi);
                java.lang.Process proc = null;
                try {
                    proc = Runtime.getRuntime().exec(
                            "getprop ril.IMSI");
                    InputStreamReader reader = new InputStreamReader(proc
                            .getInputStream());
                    BufferedReader breader = new BufferedReader(reader);
                    String altImsi = breader.readLine();
                    if (altImsi != null) {
                        // The getprop line replaces the telephony value only if that value is null
                        // or shorter. For example, a 10-character id gives way to a 15-character
                        // line, while a shorter line keeps the telephony value even if it is
                        // invalid.
                        if (imsi == null || imsi.length() < altImsi.length()) {
                            imsi = altImsi;
                        }
                    }
                } catch (IOException e) {
                    // A failing command leaves the telephony value in place, which may still be
                    // null or short.
                    this.logMessage("Error resolving IMSI using runtime, forgetting that");
                } finally {
                    // Destroying the process also closes its streams.
                    if (proc != null) {
                        proc.destroy();
                    }
                }

            }
        }
        // Final check on validity of the IMSI
        if (imsi != null) {
            // This check also applies to a simulated value, so a simulated id starting with 000 is
            // returned as null too.
            if (imsi.startsWith("000")) {
                imsi = null;
            }
        }
        return imsi;
    }

    private ImsiResolver() {
        this.logger = RemoteLogger.getInstance();
    }

    static {
        // Set when the class loads, so getInstance never returns null; the constructor binds
        // RemoteLogger.getInstance at that moment.
        ImsiResolver.instance = new ImsiResolver();
    }

}
