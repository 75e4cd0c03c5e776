// Stand-in for the IDE host's PopupStep: only what this plug-in calls. One step of a popup.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
  PopupStep<?> FINAL_CHOICE = null;

  PopupStep<?> onChosen(T selectedValue, boolean finalChoice);
}
