// Stand-in for the IDE host's NavigationRequest: where a navigation goes (the stand-in navigates nowhere).
package com.intellij.platform.backend.navigation;

public interface NavigationRequest {
}
