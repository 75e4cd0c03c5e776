// Stand-in for the IDE host's InspectionColorSettingsPage: marks a colour page that shows inspection colours too.
package com.intellij.application.options.colors;

public interface InspectionColorSettingsPage {
}
