// Stand-in for the Docker plug-in's DockerEditableCredentialsContribution: marks a language whose Docker credentials
// can be edited.
package com.intellij.docker.remote;

public interface DockerEditableCredentialsContribution {
}
