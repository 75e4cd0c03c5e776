// Stand-in for the host Python plug-in's PyBlockEvaluator: runs a file's or function's top-level assignments
// ("=", "+=", list append/extend) in order and keeps the names' values and the expressions assigned to tracked names
// (the items of an assigned list, tuple or set display).
package com.jetbrains.python.psi.impl.blockEvaluator;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.*;
import com.jetbrains.python.psi.impl.PyEvaluator;
import java.util.*;

public class PyBlockEvaluator {
  private final PyEvaluationContext myContext;
  private final Map<String, Object> myNamespace = new LinkedHashMap<>();
  private final Map<String, List<PyExpression>> myDeclarations = new HashMap<>();
  private final Set<PsiFile> myVisitedFiles = new HashSet<>();
  private boolean myEvaluateCollectionItems = true;
  private Object myReturnValue;

  public PyBlockEvaluator() {
    this(new PyEvaluationContext());
  }

  public PyBlockEvaluator(PyEvaluationContext context) {
    myContext = context;
  }

  protected PyEvaluator createEvaluator() {
    return new PyEvaluator();
  }

  public void trackDeclarations(String attrName) {
    myDeclarations.put(attrName, new ArrayList<>());
  }

  public void setEvaluateCollectionItems(boolean evaluateCollectionItems) {
    myEvaluateCollectionItems = evaluateCollectionItems;
  }

  public void evaluate(PyElement element) {
    if (element == null) return;
    PsiFile file = element.getContainingFile();
    if (file != null) myVisitedFiles.add(file);
    PsiElement body = element instanceof PyFunction ? ((PyFunction)element).getStatementList() : element;
    if (body == null) return;
    // Only direct children of the body are evaluated here, namely assignments, augmented
    // assignments and returns. Nested blocks and import statements are not entered, so the visited
    // files hold only the evaluated element's own file, whereas the host also follows imports into
    // other files.
    for (PsiElement child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyAssignmentStatement) assign((PyAssignmentStatement)child);
      else if (child instanceof PyAugAssignmentStatement) augAssign((PyAugAssignmentStatement)child);
      else if (child.getNode().getElementType().toString().equals("RETURN_STATEMENT")) {
        PyExpression value = firstExpression(child);
        myReturnValue = evaluator().evaluate(value);
      }
    }
  }

  private static PyExpression firstExpression(PsiElement statement) {
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) return (PyExpression)child;
    }
    return null;
  }

  private PyEvaluator evaluator() {
    PyEvaluator evaluator = createEvaluator();
    evaluator.setNamespace(myNamespace);
    evaluator.setEvaluateCollectionItems(myEvaluateCollectionItems);
    return evaluator;
  }

  private void assign(PyAssignmentStatement assignment) {
    PyExpression value = assignment.getAssignedValue();
    Object evaluated = evaluator().evaluate(value);
    for (PyExpression target : assignment.getTargets()) {
      String name = target.getText();
      myNamespace.put(name, evaluated);
      List<PyExpression> declarations = myDeclarations.get(name);
      if (declarations != null) {
        declarations.clear();
        declarations.addAll(items(value));
      }
    }
  }

  private void augAssign(PyAugAssignmentStatement statement) {
    PyExpression target = statement.getTarget();
    if (target == null) return;
    String name = target.getText();
    PyEvaluator evaluator = evaluator();
    myNamespace.put(name, evaluator.applyPlus(myNamespace.get(name), evaluator.evaluate(statement.getValue())));
    List<PyExpression> declarations = myDeclarations.get(name);
    if (declarations != null) declarations.addAll(items(statement.getValue()));
  }

  /** The items of a list, tuple or set display (in parentheses or not); any other expression itself. */
  private static List<PyExpression> items(PyExpression value) {
    if (value == null) return Collections.emptyList();
    PyExpression inner = value instanceof PyParenthesizedExpression ? ((PyParenthesizedExpression)value).getContainedExpression() : value;
    if (inner instanceof PySequenceExpression && !(inner instanceof PyDictLiteralExpression)) {
      return Arrays.asList(((PySequenceExpression)inner).getElements());
    }
    return Collections.singletonList(value);
  }

  public Object getValue(String name) {
    return myNamespace.get(name);
  }

  public String getValueAsString(String name) {
    Object value = myNamespace.get(name);
    return value instanceof String ? (String)value : null;
  }

  public List getValueAsList(String name) {
    Object value = myNamespace.get(name);
    return value instanceof List ? (List)value : Collections.emptyList();
  }

  public List<String> getValueAsStringList(String name) {
    List<String> result = new ArrayList<>();
    for (Object item : getValueAsList(name)) {
      if (item instanceof String) result.add((String)item);
    }
    return result;
  }

  public List<PyExpression> getDeclarations(String name) {
    List<PyExpression> declarations = myDeclarations.get(name);
    return declarations == null ? Collections.emptyList() : declarations;
  }

  public Set<PsiFile> getVisitedFiles() {
    return myVisitedFiles;
  }

  public PyEvaluationContext getContext() {
    return myContext;
  }

  public Object getReturnValue() {
    return myReturnValue;
  }
}
