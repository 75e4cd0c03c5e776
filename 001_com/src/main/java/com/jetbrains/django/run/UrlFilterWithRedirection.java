/*
 * Console URL filter that rewrites a detected URL before turning it into a hyperlink, when the
 * URL's host and port match a key in a redirection map. Host matching ignores case, because keys
 * are lowercased on construction and the URL host is lowercased on lookup.
 */
package com.jetbrains.django.run;

import com.google.common.net.HostAndPort;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.UrlFilter;
import com.intellij.openapi.util.text.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UrlFilterWithRedirection extends UrlFilter {

  @NotNull private final Map<HostAndPort, HostAndPort> myRedirections = new HashMap<>();

  public UrlFilterWithRedirection(@NotNull Map<HostAndPort, HostAndPort> redirections) {
    for (Map.Entry<HostAndPort, HostAndPort> entry : redirections.entrySet()) {
      myRedirections.put(convertHostToLowerCase(entry.getKey()), entry.getValue());
    }
  }

  @NotNull
  @Override
  protected HyperlinkInfo buildHyperlinkInfo(@NotNull String url) {
    return super.buildHyperlinkInfo(redirect(url));
  }

  @NotNull
  private String redirect(@NotNull final String urlString) {
    try {
      final URL url = new URL(urlString);
      final HostAndPort redirection = myRedirections.get(HostAndPort.fromParts(StringUtil.toLowerCase(url.getHost()), url.getPort()));
      if (redirection != null) {
        final String redirectedToHost = redirection.getHost();
        // A target without a port keeps the source URL's port.
        final int redirectedToPort = redirection.hasPort() ? redirection.getPort() : url.getPort();
        return new URL(url.getProtocol(), redirectedToHost, redirectedToPort, url.getFile()).toString();
      }
    }
    catch (MalformedURLException | IllegalArgumentException ignored) {
    }
    return urlString;
  }

  @Contract(value = "null -> null; !null -> !null", pure = true)
  @Nullable
  static HostAndPort convertHostToLowerCase(@Nullable final HostAndPort hostAndPort) {
    // Only the host text changes; whether a port is present is kept as it was.
    if (hostAndPort == null) return null;
    final String host = StringUtil.toLowerCase(hostAndPort.getHost());
    if (hostAndPort.hasPort()) {
      return HostAndPort.fromParts(host, hostAndPort.getPort());
    }
    else {
      return HostAndPort.fromHost(host);
    }
  }
}
