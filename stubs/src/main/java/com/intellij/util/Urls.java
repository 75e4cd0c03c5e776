// Stand-in for the IDE host's Urls: only what this plug-in calls.
package com.intellij.util;

import java.net.URI;

public final class Urls {
  private Urls() {
  }

  public static Url parseFromIdea(CharSequence url) {
    // An unparseable URL throws IllegalArgumentException here, while the host's parseFromIdea
    // returns null.
    URI uri = URI.create(url.toString());
    return new Url() {
      @Override public String getAuthority() { return uri.getAuthority(); }

      @Override public String getPath() { return uri.getPath(); }

      @Override public String toString() { return uri.toString(); }
    };
  }
}
