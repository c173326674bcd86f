/*
 * A stand-in for the Windows logon library (com.melralix.common.security), which no registry serves.
 * Instead of asking a Windows domain, it signs in the users listed in a properties file named by the
 * system property "windows.auth.users": one line per user, "login = password, group, group...".
 */
package com.melralix.common.security;

import com.melralix.security.SecurityException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class WindowsSecuritySource implements SecuritySource {

  public static final String USERS_PROPERTY = "windows.auth.users";

  private final String domain;

  public WindowsSecuritySource(String domain) {
    this.domain = domain;
  }

  /**
   * Returns "DOMAIN\login" followed by "DOMAIN\group" for each group of the user.
   */
  public String[] authenticate(String login, String password) throws SecurityException {
    String entry = readUsers(login).getProperty(login);
    if (entry == null) {
      throw new SecurityException("InvalidCredential");
    }
    String[] fields = entry.split(",");
    if (password == null || !fields[0].trim().equals(password)) {
      throw new SecurityException("InvalidCredential");
    }
    List<String> tokens = new ArrayList<String>();
    tokens.add(qualify(login));
    for (int i = 1; i < fields.length; i++) {
      if (fields[i].trim().length() > 0) {
        tokens.add(qualify(fields[i].trim()));
      }
    }
    return tokens.toArray(new String[tokens.size()]);
  }

  private String qualify(String name) {
    return (domain != null && domain.length() > 0) ? domain + "\\" + name : name;
  }

  private Properties readUsers(String login) throws SecurityException {
    String file = System.getProperty(USERS_PROPERTY);
    if (file == null) {
      throw new SecurityException("CouldNotAuthenticate: " + login);
    }
    Properties users = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      users.load(in);
    } catch (IOException ex) {
      throw new SecurityException("CouldNotAuthenticate: " + login, ex);
    }
    return users;
  }
}
