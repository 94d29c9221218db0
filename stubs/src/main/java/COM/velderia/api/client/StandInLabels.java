package COM.velderia.api.client;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the label adapter, the separate program a broker gets its users' access labels
 * from, which cannot be had. It is a plain table that the stand-in broker server (StandInBroker)
 * reads when it starts, from the file that the system property standin.labels names: each line
 * a user's distinguished name, a colon and the label's numbers (0 to 32767), as in
 * "CN=alice, O=Example: 1 5 12"; blank lines and lines that start with # are skipped. Names are compared as X.500 names. A session's user is the subject of the certificate
 * its client presented over TLS (on the SSL port for clients with a certificate); a session
 * without one has no user and so no label. The label hint a client sends is not used.
 */
final class StandInLabels {
  static final StandInLabels NONE = new StandInLabels();

  private final Map<X500Principal, short[]> labels = new HashMap<>();

  /** The table in the file; an error names the line that cannot be read. */
  static StandInLabels read(Path file) throws IOException {
    StandInLabels t = new StandInLabels();
    List<String> lines = Files.readAllLines(file);
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i).trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      try {
        int colon = line.lastIndexOf(':');
        String[] numbers = line.substring(colon + 1).trim().split("\\s+");
        short[] label = new short[numbers.length];
        for (int k = 0; k < numbers.length; k++)
          if ((label[k] = Short.parseShort(numbers[k])) < 0) throw new IllegalArgumentException("negative");
        if (t.labels.put(new X500Principal(line.substring(0, colon).trim()), label) != null)
          throw new IllegalArgumentException("the name has a label already");
      } catch (RuntimeException ex) {
        throw new IOException(file + ":" + (i + 1) + ": not \"distinguished name: label numbers\" (" + ex.getMessage() + ")");
      }
    }
    return t;
  }

  /** The label of the user whose certificate the peer of the socket presented; null if none. */
  short[] label(Socket sock) {
    try {
      return (sock instanceof SSLSocket ssl && ssl.getSession().getPeerPrincipal() instanceof X500Principal user)
          ? labels.get(user) : null;
    } catch (SSLPeerUnverifiedException ex) {
      return null;                     // no certificate
    }
  }
}
