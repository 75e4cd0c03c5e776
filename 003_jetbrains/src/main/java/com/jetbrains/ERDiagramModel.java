package com.jetbrains;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.PyClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The data model of an entity-relationship diagram of model classes: a subclass fills the nodes in {@link #init}
 * and adds the reference edges between them in {@link #calculateRelations}. Back-reference fields the relations
 * give a class are kept in {@link #ourAdditionalFields} for the element manager to show.
 */
public abstract class ERDiagramModel extends DiagramDataModel<PyClass> {
  /** The field (name, type) a reference adds to the class it points to. */
  public static Map<PyClass, Map.Entry<String, String>> ourAdditionalFields = new HashMap<>();

  /**
   * Insertion-ordered and without duplicates; subclasses fill it in init.
   */
  protected final Collection<DiagramNode<PyClass>> myNodes = new LinkedHashSet<>();
  protected final List<PyClass> myClasses = new ArrayList<>();
  /**
   * Rebuilt on every getEdges call. Only addEdges adds to it.
   */
  private final List<DiagramEdge<PyClass>> myEdges = new ArrayList<>();

  protected ERDiagramModel(Project project, PyClass root, DiagramProvider<PyClass> provider) {
    super(project, provider);
  }

  protected abstract void init(Project project, PyClass root);

  protected abstract void calculateRelations();

  @Override
  public Collection<DiagramNode<PyClass>> getNodes() {
    return myNodes;
  }

  /** The edges, calculated anew from the nodes. */
  @Override
  public Collection<DiagramEdge<PyClass>> getEdges() {
    // Cleared first so that repeated calls do not duplicate edges. calculateRelations can add
    // edges only through addEdges.
    myEdges.clear();
    calculateRelations();
    return myEdges;
  }

  /** An edge labelled so from the node to the node of each target class that is in the diagram. */
  protected void addEdges(DiagramNode<PyClass> from, Map<PyClass, String> targets, String label, DiagramProvider<PyClass> provider) {
    // Only the target classes are read, and every edge gets the same label.
    for (PyClass target : targets.keySet()) {
      for (DiagramNode<PyClass> to : myNodes) {
        // Each node whose element is the target gets an edge; a target not in the diagram gets
        // none.
        if (Objects.equals(to.getIdentifyingElement(), target)) {
          myEdges.add(new DiagramEdgeBase<PyClass>(from, to, new ERUmlRelationships(ERUmlNames.FOREIGN_KEY, label)) {
          });
        }
      }
    }
  }

  /**
   * A mutable Map.Entry. equals and hashCode are Object's, so two entries with equal contents are
   * not equal.
   */
  public static class MyEntry<K, V> implements Map.Entry<K, V> {
    private final K myKey;
    private V myValue;

    public MyEntry(K key, V value) {
      myKey = key;
      myValue = value;
    }

    @Override
    public K getKey() {
      return myKey;
    }

    @Override
    public V getValue() {
      return myValue;
    }

    @Override
    public V setValue(V value) {
      V old = myValue;
      myValue = value;
      return old;
    }
  }
}
