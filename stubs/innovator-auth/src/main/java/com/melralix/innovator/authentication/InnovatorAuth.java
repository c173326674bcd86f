/*
 * A stand-in for the Innovator sign-in client (com.melralix.innovator.authentication), which no registry serves.
 * Instead of asking an Innovator server, it signs in the users listed in the properties file that the
 * source names (a path or a file: URL): one line per user, "login = password, identity, identity...".
 */
package com.melralix.innovator.authentication;

import com.melralix.innovator.authentication.exception.InnovatorAuthException;
import com.melralix.innovator.authentication.exception.InvalidInnovatorUserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class InnovatorAuth {

  private final File usersFile;

  /**
   * @throws InnovatorAuthException when the source names no readable file
   */
  public InnovatorAuth(String source) throws InnovatorAuthException {
    try {
      usersFile = source.startsWith("file:") ? new File(URI.create(source)) : new File(source);
    } catch (IllegalArgumentException ex) {
      throw new InnovatorAuthException("Invalid Innovator source: " + source, ex);
    }
    if (!usersFile.canRead()) {
      throw new InnovatorAuthException("Innovator source not available: " + source);
    }
  }

  /**
   * Signs the user in and returns the login followed by the user's identities.
   *
   * @param md5 true when the password is given as the hex MD5 hash of the password
   * @throws InvalidInnovatorUserException for an unknown user or a wrong password
   */
  public List<String> authenticateUser(String login, String password, boolean md5) throws InnovatorAuthException {
    Properties users = new Properties();
    try (InputStream in = new FileInputStream(usersFile)) {
      users.load(in);
    } catch (IOException ex) {
      throw new InnovatorAuthException("Innovator source not available: " + usersFile, ex);
    }
    String entry = users.getProperty(login);
    if (entry == null) {
      throw new InvalidInnovatorUserException("Invalid user: " + login);
    }
    String[] fields = entry.split(",");
    String stored = md5 ? md5Hex(fields[0].trim()) : fields[0].trim();
    if (password == null || !(md5 ? stored.equalsIgnoreCase(password) : stored.equals(password))) {
      throw new InvalidInnovatorUserException("Invalid password for user: " + login);
    }
    List<String> identities = new ArrayList<String>();
    identities.add(login);
    for (int i = 1; i < fields.length; i++) {
      if (fields[i].trim().length() > 0) {
        identities.add(fields[i].trim());
      }
    }
    return identities;
  }

  private static String md5Hex(String text) throws InnovatorAuthException {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      return String.format("%032x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException ex) {
      throw new InnovatorAuthException("MD5 not available", ex);
    }
  }
}
