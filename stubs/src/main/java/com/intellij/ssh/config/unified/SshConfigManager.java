// Stand-in for the IDE host's SshConfigManager: the saved SSH configs.
package com.intellij.ssh.config.unified;

import com.intellij.openapi.project.Project;
import com.intellij.ssh.ui.unified.SshUiData;
import java.util.ArrayList;
import java.util.List;

/**
 * Every project shares one in-memory list; getConfigs returns a copy.
 */
public class SshConfigManager {
  private static final SshConfigManager INSTANCE = new SshConfigManager();
  private final List<SshConfig> myConfigs = new ArrayList<>();

  public static SshConfigManager getInstance(Project project) {
    return INSTANCE;
  }

  public synchronized SshUiData register(SshUiData data) {
    myConfigs.add(data.getConfig());
    return data;
  }

  public synchronized List<SshConfig> getConfigs() {
    return new ArrayList<>(myConfigs);
  }

  public synchronized SshConfig findConfigById(String id) {
    for (SshConfig c : myConfigs) if (c.getId().equals(id)) return c;
    return null;
  }
}
