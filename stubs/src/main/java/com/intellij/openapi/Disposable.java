// Stand-in for the IDE host's Disposable: something to release.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
