/*
 * Stand-in for the platform SIP service (android.net.sip), which the Android jar that Robolectric
 * runs no longer carries: only the members that HansaActivity calls.
 */
package android.net.sip;

public interface SipRegistrationListener {
    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
