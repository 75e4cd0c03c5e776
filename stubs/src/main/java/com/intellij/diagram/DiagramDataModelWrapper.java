// Stand-in for the IDE host's DiagramDataModelWrapper: a model seen through another.
package com.intellij.diagram;

import java.util.ArrayList;
import java.util.Collection;

public class DiagramDataModelWrapper {
  private final DiagramDataModel<?> myModel;

  public DiagramDataModelWrapper(DiagramDataModel<?> model) {
    myModel = model;
  }

  public DiagramDataModel<?> getModel() {
    return myModel;
  }

  public Collection<DiagramNode<?>> getNodes() {
    return new ArrayList<>(myModel.getNodes());
  }
}
