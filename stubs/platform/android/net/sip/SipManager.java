/*
 * Stand-in for the platform SIP service (android.net.sip) and the SIP server behind it, which the
 * Android jar that Robolectric runs no longer carries: only the members that HansaActivity calls.
 * open() registers the profile at once; an incoming call is an intent sent to the pending intent
 * given to open(), with the caller's URI in the extra "caller".
 */
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import java.util.LinkedHashMap;
import java.util.Map;

public class SipManager {
    private final Map<String, PendingIntent> opened = new LinkedHashMap<>();
    private SipAudioCall lastCall;

    private SipManager() {
    }

    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    public void open(SipProfile profile, PendingIntent incomingCallPendingIntent, SipRegistrationListener listener) throws SipException {
        if (opened.containsKey(profile.getUriString()))
            throw new SipException("already open: " + profile.getUriString());
        opened.put(profile.getUriString(), incomingCallPendingIntent);
        if (listener != null) {
            listener.onRegistering(profile.getUriString());
            listener.onRegistrationDone(profile.getUriString(), 3600);
        }
    }

    public void close(String localProfileUri) throws SipException {
        if (opened.remove(localProfileUri) == null)
            throw new SipException("not open: " + localProfileUri);
    }

    public boolean isOpened(String localProfileUri) {
        return opened.containsKey(localProfileUri);
    }

    public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener) throws SipException {
        String caller = incomingCallIntent == null ? null : incomingCallIntent.getStringExtra("caller");
        if (caller == null || opened.isEmpty())
            throw new SipException("no incoming call");
        lastCall = new SipAudioCall(caller);
        return lastCall;
    }

    public SipAudioCall getLastCall() {
        return lastCall;
    }
}
