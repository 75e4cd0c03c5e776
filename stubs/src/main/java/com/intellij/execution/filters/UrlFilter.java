// Stand-in for the IDE host's UrlFilter: only what this plug-in calls (makes the link of a URL in console output).
package com.intellij.execution.filters;

public class UrlFilter {
  protected HyperlinkInfo buildHyperlinkInfo(String url) {
    return new HyperlinkInfo(url);
  }
}
