// Stand-in for the IDE host's BaseListPopupStep: only what this plug-in calls. A titled list of values to choose from.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final String myTitle;
  private final List<T> myValues;

  public BaseListPopupStep(String title, List<T> values) {
    myTitle = title;
    myValues = values;
  }

  public String getTitle() {
    return myTitle;
  }

  @Override
  public List<T> getValues() {
    return myValues;
  }

  @Override
  public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }
}
