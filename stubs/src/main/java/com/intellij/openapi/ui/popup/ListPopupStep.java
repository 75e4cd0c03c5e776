// Stand-in for the IDE host's ListPopupStep: only what this plug-in calls. A popup step choosing from a list.
package com.intellij.openapi.ui.popup;

import java.util.List;

public interface ListPopupStep<T> extends PopupStep<T> {
  List<T> getValues();
}
