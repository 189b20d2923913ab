package unnamed;

import javax.net.ssl.SSLException;

/** Throws SSLException whose message names the certificate parts */
public final class SslCertificateThrower {

  public static void throwCertificateError(Object value, Object separator, Object suffix)
      throws SSLException {
    // The message is "Certificate for <" followed directly by the three parts.
    throw new SSLException("Certificate for <" + value + separator + suffix);
  }
}
