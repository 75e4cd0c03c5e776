// Stand-in for the IDE host's HyperlinkInfo: only what this plug-in calls (a console link's target URL).
package com.intellij.execution.filters;

/**
 * A class holding a URL here; the IDE's HyperlinkInfo is an interface with navigate.
 */
public class HyperlinkInfo {
  private final String myUrl;

  public HyperlinkInfo(String url) {
    myUrl = url;
  }

  public String getUrl() { return myUrl; }
}
