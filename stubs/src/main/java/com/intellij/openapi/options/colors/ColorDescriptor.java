// Stand-in for the IDE host's ColorDescriptor: a named plain colour of a colour settings page (none used here).
package com.intellij.openapi.options.colors;

public final class ColorDescriptor {
  public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];
}
