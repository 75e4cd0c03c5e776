// Stand-in for the IDE host's DumbAware marker.
package com.intellij.openapi.project;

public interface DumbAware {
}
