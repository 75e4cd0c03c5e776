// Stand-in for the IDE host's VagrantSupport: talks to the vagrant command line. Absent here unless a host example
// or test sets one.
package com.intellij.remote;

public abstract class VagrantSupport {
  private static VagrantSupport ourInstance;

  public static VagrantSupport getInstance() {
    return ourInstance;
  }

  public static void setInstance(VagrantSupport support) {
    ourInstance = support;
  }

  /** The SSH credentials of a Vagrant machine (what `vagrant ssh-config` tells). */
  public abstract RemoteCredentials getCredentials(String vagrantFolder, String machineName);
}
