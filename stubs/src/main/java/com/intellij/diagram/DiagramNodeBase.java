// Stand-in for the IDE host's DiagramNodeBase.
package com.intellij.diagram;

public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> myProvider;

  protected DiagramNodeBase(DiagramProvider<T> provider) {
    myProvider = provider;
  }

  @Override
  public DiagramProvider<T> getProvider() {
    return myProvider;
  }
}
