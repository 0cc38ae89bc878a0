/*
 * Stand-in for the platform SIP service (android.net.sip), which the Android jar that Robolectric
 * runs no longer carries: only the members that HansaActivity calls.
 */
package android.net.sip;

import java.text.ParseException;

/**
 * Holds only a user name, domain and password, built through the Builder; unlike the platform
 * class, it carries no port, protocol or display name.
 */
public class SipProfile {
    private final String userName;
    private final String domain;
    private final String password;

    private SipProfile(String userName, String domain, String password) {
        this.userName = userName;
        this.domain = domain;
        this.password = password;
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {
        private final String userName;
        private final String domain;
        private String password;

        public Builder(String userName, String serverDomain) throws ParseException {
            if (userName == null || userName.isEmpty() || userName.contains("@"))
                throw new ParseException("invalid user name: " + userName, 0);
            if (serverDomain == null || serverDomain.isEmpty())
                throw new ParseException("invalid domain: " + serverDomain, 0);
            this.userName = userName;
            this.domain = serverDomain;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public SipProfile build() {
            return new SipProfile(userName, domain, password);
        }
    }
}
