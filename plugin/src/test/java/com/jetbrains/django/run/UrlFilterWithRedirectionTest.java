package com.jetbrains.django.run;

import com.google.common.net.HostAndPort;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The Django server's console links of a remote run go to the local end of the tunnel. */
class UrlFilterWithRedirectionTest {
  /**
   * The key's host is written in mixed case while the console link is lowercase, so a match shows
   * that host comparison ignores case.
   */
  private final UrlFilterWithRedirection filter =
    new UrlFilterWithRedirection(Map.of(HostAndPort.fromParts("LocalHost", 8000), HostAndPort.fromParts("127.0.0.1", 50123)));

  @Test
  void redirectsTheServerAddressIgnoringTheHostCase() {
    assertEquals("http://127.0.0.1:50123/admin/?q=1", filter.buildHyperlinkInfo("http://localhost:8000/admin/?q=1").getUrl());
  }

  /**
   * Only the exact host and port pair is redirected. Text that is not a URL comes back unchanged
   * as the link target.
   */
  @Test
  void leavesOtherPortsAndBadUrlsAlone() {
    assertEquals("http://localhost:8001/", filter.buildHyperlinkInfo("http://localhost:8001/").getUrl());
    assertEquals("not a url", filter.buildHyperlinkInfo("not a url").getUrl());
  }
}
