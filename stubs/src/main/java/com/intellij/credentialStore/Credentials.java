// Stand-in for the IDE host's Credentials: a user name and password.
package com.intellij.credentialStore;

public class Credentials {
  private final String myUserName;
  private final String myPassword;

  public Credentials(String userName, String password) {
    myUserName = userName;
    myPassword = password;
  }

  public String getUserName() { return myUserName; }
  public String getPasswordAsString() { return myPassword; }
}
