// Stand-in for the IDE host's AnActionEvent: the presentation being updated and the data context, which also
// answers slow data through the context's background data provider.
package com.intellij.openapi.actionSystem;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final InputEvent myInputEvent;
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;

  public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation) {
    myInputEvent = inputEvent;
    myDataContext = dataContext;
    myPlace = place;
    myPresentation = presentation;
  }

  public static AnActionEvent createFromInputEvent(InputEvent event, String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(event, dataContext, place, presentation);
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation);
  }

  public InputEvent getInputEvent() { return myInputEvent; }

  public DataContext getDataContext() { return myDataContext; }

  public String getPlace() { return myPlace; }

  public Presentation getPresentation() { return myPresentation; }

  public com.intellij.openapi.project.Project getProject() { return getData(CommonDataKeys.PROJECT); }

  @SuppressWarnings("unchecked")
  public <T> T getData(DataKey<T> key) {
    Object value = myDataContext.getData(key.getName());
    if (value == null) {
      Object slow = myDataContext.getData(PlatformCoreDataKeys.BGT_DATA_PROVIDER.getName());
      if (slow instanceof DataProvider) value = ((DataProvider)slow).getData(key.getName());
    }
    return (T)value;
  }
}
