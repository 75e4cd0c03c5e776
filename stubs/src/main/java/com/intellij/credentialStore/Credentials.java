// Stand-in for the IDE host's Credentials: a user name and password.
package com.intellij.credentialStore;

public class Credentials {
  private final String myUserName;
  private final String myPassword;

  public Credentials(String userName, String password) {
    myUserName = userName;
    myPassword = password;
  }

  public Credentials(String userName) {
    this(userName, (String)null);
  }

  public Credentials(String userName, char[] password) {
    this(userName, password == null ? null : new String(password));
  }

  public Credentials(String userName, byte[] password) {
    this(userName, password == null ? null : new String(password, java.nio.charset.StandardCharsets.UTF_8));
  }

  public String getUserName() { return myUserName; }
  public String getPasswordAsString() { return myPassword; }
}
