// Stand-in for the Docker plug-in's DockerComposeSettings: the Compose options of a run configuration (a bean).
package com.intellij.docker.remote.compose.run.configuration;

import com.intellij.openapi.util.Key;

public class DockerComposeSettings {
  public static final Key<DockerComposeSettings> KEY = Key.create("DockerComposeSettings");
}
