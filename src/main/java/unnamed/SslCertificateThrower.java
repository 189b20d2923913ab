package unnamed;

import javax.net.ssl.SSLException;

/** Throws SSLException whose message names the certificate parts */
public final class SslCertificateThrower {

  public static void throwCertificateError(Object leadPart, Object fieldPart, Object tailPart)
      throws SSLException {
    // The message is "Certificate for <" followed directly by the three parts.
    throw new SSLException("Certificate for <" + leadPart + fieldPart + tailPart);
  }
}
