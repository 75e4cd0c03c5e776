/*
 * Stands in for a Python class in a UML diagram, built from an optional expression, a project and
 * an optional file rather than from a parsed class body. Calls fall into three groups. Identity,
 * presentation, navigation, language, range and scope questions are forwarded to the wrapped
 * expression. Member, base-class and metadata queries get fixed empty, null or true answers, so
 * the node looks like a class with no contents. Anything needing real syntax tree nodes, text or
 * class semantics throws DummyUmlNodeAccessException. Edits either throw or are silently ignored,
 * and the three fields never change after construction.
 */
package com.jetbrains.python.uml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PlatformIcons;
import com.intellij.util.Processor;
import com.jetbrains.python.psi.Property;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.StructuredDocString;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple UML node implementation that doesn't relate to any AST element.
 */
public class PythonDummyClass implements PyClass {
  /**
   * Source of the name, presentation, navigation, text range and scope answers. It is dereferenced
   * without a null check, so every forwarding method needs a non-null expression even though the
   * constructor accepts null.
   */
  private final PyExpression myExpression;
  /**
   * Returned by getProject, the one identity answer that does not go through the expression.
   */
  private final Project myProject;
  /**
   * Serves as both parent and containing file, so when it is null both getParent and
   * getContainingFile return null.
   */
  private final PyFile myFile;

  /**
   * Thrown by every operation that would need a real class body or syntax tree. It extends
   * IncorrectOperationException, so handlers for that type also catch it. Its constructor is
   * package-private, so only code in this package can create one.
   */
  public static class DummyUmlNodeAccessException extends IncorrectOperationException {
    DummyUmlNodeAccessException() {
      super("This method of a Dummy node is can't be accessed");
    }
  }

  /**
   * Stores the arguments without checking or copying them; nothing here validates the nullable
   * expression or file.
   */
  public PythonDummyClass(@Nullable PyExpression expression, @NotNull Project project, @Nullable PyFile file) {
    myExpression = expression;
    myProject = project;
    myFile = file;
  }

  @Override
  public @NotNull List<PyFunction> multiFindMethodByName(@NotNull String name, boolean inherited, @Nullable TypeEvalContext context) {
    // Throws for any name, although findMethodByName below answers null instead of throwing.
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public String getName() {
    // The expression's own name; getQualifiedName returns the same value, so no module prefix is
    // ever added.
    return myExpression.getName();
  }

  @Override
  public ASTNode getNameNode() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @NotNull PyStatementList getStatementList() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyArgumentList getSuperClassExpressionList() {
    throw new DummyUmlNodeAccessException();
  }


  @Override
  public @NotNull PyExpression[] getSuperClassExpressions() {
    // No base-class expressions. This matches the empty results of getSuperClassTypes and
    // getSuperClasses, so any walk over bases ends at this node.
    return PyExpression.EMPTY_ARRAY;
  }

  @Override
  public @NotNull List<PyClassLikeType> getSuperClassTypes(@NotNull TypeEvalContext context) {
    return Collections.emptyList();
  }

  @Override
  public @NotNull PyClass[] getSuperClasses(TypeEvalContext context) {
    return PyClass.EMPTY_ARRAY;
  }

  @Override
  public @NotNull PyFunction[] getMethods() {
    // An empty method list, consistent with findMethodByName returning null for every name.
    return PyFunction.EMPTY_ARRAY;
  }

  @Override
  public PyFunction findMethodByName(@Nullable @NonNls String name, boolean inherited, TypeEvalContext context) {
    // Null for any name and either inherited flag, because the node has no methods to search.
    return null;
  }

  @Override
  public PyFunction findInitOrNew(boolean inherited, TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @NotNull List<PyFunction> multiFindInitOrNew(boolean inherited, @Nullable TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Property findProperty(@NotNull String name, boolean inherited, TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @NotNull Map<String, Property> getProperties() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean visitMethods(Processor<PyFunction> processor, boolean inherited, TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean visitClassAttributes(Processor<PyTargetExpression> processor, boolean inherited, TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public List<PyTargetExpression> getClassAttributes() {
    // Class and inherited attribute lists are empty, and findClassAttribute returns null.
    // findInstanceAttribute throws instead.
    return Collections.emptyList();
  }

  @Override
  public @NotNull List<PyTargetExpression> getClassAttributesInherited(@NotNull TypeEvalContext context) {
    return Collections.emptyList();
  }

  @Override
  public PyTargetExpression findClassAttribute(@NotNull String name, boolean inherited, TypeEvalContext context) {
    return null;
  }

  @Override
  public List<PyTargetExpression> getInstanceAttributes() {
    return Collections.emptyList();
  }

  @Override
  public PyTargetExpression findInstanceAttribute(String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyClass[] getNestedClasses() {
    return PyClass.EMPTY_ARRAY;
  }

  @Override
  public PyClass findNestedClass(String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isNewStyleClass(TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @NotNull List<PyClass> getAncestorClasses(TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @NotNull List<PyClassLikeType> getAncestorTypes(@NotNull TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Property scanProperties(Processor<Property> processor, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Property findPropertyByCallable(PyCallable callable) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public String getQualifiedName() {
    // Same value as getName: the bare expression name.
    return myExpression.getName();
  }

  @Override
  public List<String> getSlots(TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @Nullable List<String> getOwnSlots() {
    // Null means no own slots are declared, while getSlots, which takes a type context, throws.
    return null;
  }

  @Override
  public String getDocStringValue() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @Nullable StructuredDocString getStructuredDocString() {
    return null;
  }

  @Override
  public boolean processClassLevelDeclarations(@NotNull PsiScopeProcessor processor) {
    // Returning true tells the scope processor that processing was not stopped. Nothing is passed
    // to the processor, so no declarations are found.
    return true;
  }

  @Override
  public boolean processInstanceLevelDeclarations(@NotNull PsiScopeProcessor processor, @Nullable PsiElement location) {
    // Same as the class-level version: nothing is offered to the processor and the walk is
    // reported as not stopped.
    return true;
  }

  @Override
  public @Nullable PyType getMetaClassType(@NotNull TypeEvalContext context) {
    return null;
  }

  @Override
  public @Nullable PyExpression getMetaClassExpression() {
    return null;
  }

  @Override
  public PyStringLiteralExpression getDocStringExpression() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public ItemPresentation getPresentation() {
    // Presentation is taken from the expression, so the label and location shown are those of the
    // expression.
    return myExpression.getPresentation();
  }

  @Override
  public void navigate(boolean requestFocus) {
    // Navigation opens the expression. canNavigate follows the expression, but canNavigateToSource
    // is fixed at false.
    myExpression.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myExpression.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }

  @Override
  public PsiElement getNameIdentifier() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public IStubElementType getElementType() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyClassStub getStub() {
    // No stub is available, so anything that reads class data from stubs gets null.
    return null;
  }

  @Override
  public @NotNull Project getProject() throws PsiInvalidElementAccessException {
    return myProject;
  }

  @Override
  public @NotNull Language getLanguage() {
    return myExpression.getLanguage();
  }

  @Override
  public PsiManager getManager() {
    return myExpression.getManager();
  }

  @Override
  public @NotNull PsiElement[] getChildren() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getParent() {
    // The file is given as the parent, making the node look like a top-level element of that file.
    return myFile;
  }

  @Override
  public PsiElement getFirstChild() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getLastChild() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getNextSibling() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getPrevSibling() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiFile getContainingFile() throws PsiInvalidElementAccessException {
    return myFile;
  }

  @Override
  public TextRange getTextRange() {
    // The range is the expression's range, yet getTextOffset and getTextLength throw, so only the
    // range itself can be asked for.
    return myExpression.getTextRange();
  }

  @Override
  public int getStartOffsetInParent() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public int getTextLength() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiReference findReferenceAt(int offset) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public int getTextOffset() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public String getText() {
    throw new DummyUmlNodeAccessException();
  }

  public @NotNull char[] textToCharArray() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getNavigationElement() {
    // Navigation target comes from the expression, which matches navigate above.
    return myExpression.getNavigationElement();
  }

  @Override
  public PsiElement getOriginalElement() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean textMatches(@NotNull @NonNls CharSequence text) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean textMatches(@NotNull PsiElement element) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean textContains(char c) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Does nothing, so visitors never get a callback for this node. acceptChildren below is empty
   * too, since the node has no children.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
  }

  @Override
  public boolean isSubclass(PyClass parent, @Nullable TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isSubclass(@NotNull String superClassQName, @Nullable TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
  }

  @Override
  public PsiElement copy() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Lets any element pass without throwing, even though add, addBefore and addAfter all throw.
   */
  public void checkAdd(@NotNull PsiElement element) throws IncorrectOperationException {
  }

  @Override
  public PsiElement addRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor)
    throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * A no-op: deletion requests leave the node and the expression untouched. checkDelete and
   * deleteChildRange are empty as well.
   */
  @Override
  public void delete() throws IncorrectOperationException {

  }

  public void checkDelete() throws IncorrectOperationException {
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
  }

  @Override
  public PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isValid() {
    // Always true, whatever the state of the expression or file.
    return true;
  }

  @Override
  public boolean isWritable() {
    // Writability follows the expression, even though the node's own edit methods throw or do
    // nothing.
    return myExpression.isWritable();
  }

  @Override
  public PsiReference getReference() {
    // Forwards the expression's single reference, while getReferences returns an empty array
    // instead of forwarding.
    return myExpression.getReference();
  }

  @Override
  public @NotNull PsiReference [] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public <T> T getCopyableUserData(Key<T> key) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * The value is thrown away, and getCopyableUserData throws, so copyable data can never be stored
   * or read back.
   */
  @Override
  public <T> void putCopyableUserData(Key<T> key, @Nullable T value) {
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getContext() {
    throw new DummyUmlNodeAccessException();
  }

  public boolean isPhysical() {
    // Marks the node as not backed by real file text, which fits its lack of a syntax tree node.
    return false;
  }

  public @NotNull GlobalSearchScope getResolveScope() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    // The use scope is the expression's. getResolveScope, by contrast, throws.
    return myExpression.getUseScope();
  }

  @Override
  public ASTNode getNode() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    // Equivalence is judged by the expression: the result is whatever the expression reports when
    // compared with the given element.
    return myExpression.isEquivalentTo(another);
  }

  @Override
  public Icon getIcon(@Iconable.IconFlags int flags) {
    // Always the platform's class icon, whatever the flags say.
    return PlatformIcons.CLASS_ICON;
  }

  @Override
  public PyDecoratorList getDecoratorList() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public <T> T getUserData(@NotNull Key<T> key) {
    // Null for every key. Together with the empty putUserData below, any data stored on this node
    // is dropped.
    return null;
  }

  @Override
  public @Nullable PyClassLikeType getType(@NotNull TypeEvalContext context) {
    // No class type is produced, so type evaluation of this node yields null. The overload taking
    // a key throws instead.
    return null;
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
  }
}
