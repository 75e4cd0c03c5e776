/*
 * Turns URLs found in console text into hyperlinks, first rewriting the host and port through a
 * redirection table. Keys are stored with lowercased hosts and lookups lowercase the URL host, so
 * host case never matters. The port must match exactly. A URL that cannot be parsed or has no
 * entry is linked unchanged.
 */
package com.jetbrains.django.run;

import com.google.common.net.HostAndPort;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.UrlFilter;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UrlFilterWithRedirection extends UrlFilter {
  @NotNull private final Map<HostAndPort, HostAndPort> myRedirections = ContainerUtil.newHashMap();

  public UrlFilterWithRedirection(@NotNull Map<HostAndPort, HostAndPort> redirections) {
    super();

    for (Map.Entry<HostAndPort, HostAndPort> entry : redirections.entrySet()) {
      // Only the keys are lowercased; the targets keep the case they were given.
      myRedirections.put(convertHostToLowerCase(entry.getKey()), entry.getValue());
    }
  }

  @Override
  @NotNull
  protected HyperlinkInfo buildHyperlinkInfo(@NotNull String url) {
    return super.buildHyperlinkInfo(redirect(url));
  }

  @NotNull
  private String redirect(@NotNull String urlString) {
    try {
      URL url = new URL(urlString);
      HostAndPort key = HostAndPort.fromParts(StringUtil.toLowerCase(url.getHost()), url.getPort());
      HostAndPort redirection = myRedirections.get(key);
      if (redirection != null) {
        String redirectedToHost = redirection.getHostText();
        // If the target has no port, the source port is kept: localhost:8000 mapped to devhost
        // gives devhost:8000.
        Integer redirectedToPort = redirection.hasPort()
                                   ? redirection.getPort()
                                   : url.getPort();
        URL redirectedTo = new URL(url.getProtocol(), redirectedToHost, redirectedToPort, url.getFile());
        return redirectedTo.toString();
      }
    }
    catch (MalformedURLException | IllegalArgumentException ignored) {
    }

    return urlString;
  }

  @Contract(value = "null -> null; !null -> !null", pure = true)
  @Nullable
  static HostAndPort convertHostToLowerCase(@Nullable HostAndPort hostAndPort) {
    // Null passes straight through, as the contract states.
    if (hostAndPort == null) {
      return null;
    }

    String host = StringUtil.toLowerCase(hostAndPort.getHostText());

    if (hostAndPort.hasPort()) {
      return HostAndPort.fromParts(host, hostAndPort.getPort());
    }
    else {
      return HostAndPort.fromHost(host);
    }
  }
}
