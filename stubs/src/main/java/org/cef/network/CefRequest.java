// Stand-in for the JCEF request: only what this plug-in names.
package org.cef.network;

public interface CefRequest {
  enum TransitionType {
    TT_LINK, TT_EXPLICIT, TT_RELOAD
  }
}
