/*
 * Verifies HTTPS hostnames in one of two modes chosen at construction. With trustAll set, a host
 * passes when the first peer certificate's subject has a CN equal to it; otherwise the platform
 * default verifier decides.
 */
package network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class CnHostnameVerifier implements HostnameVerifier {

    private final boolean trustAll;

    public CnHostnameVerifier(boolean trustAll) {
        this.trustAll = trustAll;
    }

    /**
     * Splits the subject name on commas and compares each trimmed CN= part exactly, so CN=a.b does
     * not pass host x.a.b.
     */
    boolean matchesCn(String serverHostname, String subjectName) {
        String[] subjectPairs = subjectName.split(",");
        for (String subjectPair : subjectPairs) {
            String p = subjectPair.trim();
            if (p.startsWith("CN=") && p.substring(3).equals(serverHostname)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            if (trustAll) {
                return matchesCn(hostname, session.getPeerCertificateChain()[0].getSubjectDN().getName());
            } else {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }
    }
}
