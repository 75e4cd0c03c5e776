// Stand-in for the IDE host's SshConfigConfigurable: the SSH configurations settings page.
package com.intellij.ssh.ui.unified;

public class SshConfigConfigurable {
  public static class Main extends SshConfigConfigurable {
  }
}
