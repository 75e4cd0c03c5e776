// Stand-in for the IDE host's ListPopup: a popup list of choices (the stand-in shows none).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

public interface ListPopup {
  default void showInBestPositionFor(DataContext dataContext) {
  }

  default void showInFocusCenter() {
  }
}
