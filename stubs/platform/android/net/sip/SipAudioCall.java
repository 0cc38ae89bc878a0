/*
 * Stand-in for the platform SIP service (android.net.sip), which the Android jar that Robolectric
 * runs no longer carries: only the members that HansaActivity calls. A call taken from an
 * incoming-call intent starts muted, as a call does before its audio is set up.
 */
package android.net.sip;

public class SipAudioCall {
    private final String peerUri;
    private boolean answered;
    private boolean audioStarted;
    private boolean muted = true;

    SipAudioCall(String peerUri) {
        this.peerUri = peerUri;
    }

    public void answerCall(int timeout) throws SipException {
        if (timeout <= 0)
            throw new SipException("no time to answer " + peerUri);
        answered = true;
    }

    public void startAudio() {
        audioStarted = answered;
    }

    public boolean isMuted() {
        return muted;
    }

    public void toggleMute() {
        muted = !muted;
    }

    public boolean isInCall() {
        return answered && audioStarted;
    }

    public String getPeerUri() {
        return peerUri;
    }

    public static class Listener {
        public void onRinging(SipAudioCall call, SipProfile caller) {
        }
    }
}
