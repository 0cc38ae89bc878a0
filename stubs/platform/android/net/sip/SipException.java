/*
 * Stand-in for the platform SIP service (android.net.sip), which the Android jar that Robolectric
 * runs no longer carries: only the members that HansaActivity calls.
 */
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
