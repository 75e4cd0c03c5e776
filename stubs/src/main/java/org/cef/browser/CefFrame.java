// Stand-in for the JCEF browser frame: only what this plug-in names.
package org.cef.browser;

public interface CefFrame {
}
