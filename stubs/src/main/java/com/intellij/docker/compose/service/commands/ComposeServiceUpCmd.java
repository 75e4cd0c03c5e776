// Stand-in for the Docker plug-in's ComposeServiceUpCmd: "docker compose up" of a service.
package com.intellij.docker.compose.service.commands;

public class ComposeServiceUpCmd extends ComposeServiceCmd<ComposeServiceUpCmd> {
  public ComposeServiceUpCmd() {
    super("up");
  }
}
