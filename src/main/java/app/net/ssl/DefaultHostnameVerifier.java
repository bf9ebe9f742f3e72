package app.net.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Stateless, so the single shared INSTANCE is enough; the private constructor keeps it the only
 * one.
 */
public final class DefaultHostnameVerifier implements HostnameVerifier {
  public static final DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

  private DefaultHostnameVerifier() {}

  // Checks the host against the certificate using the platform's default verifier.
  @Override
  public final boolean verify(String hostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
