/*
 * Stands in as a Python class node for an expression that has no class declaration behind it, so
 * UML code can treat that expression as a PyClass. Its methods answer in three ways. Some forward
 * to the wrapped expression: name, presentation, navigation, text range, language, manager,
 * writability, reference, use scope and equivalence. Queries about members, hierarchy, metaclass
 * and user data return empty arrays or lists, null or true, so the node looks like a class with
 * nothing inside it. Anything that needs a real class body, AST node or text throws
 * DummyUmlNodeAccessException. The project and file come from the constructor, and the file serves
 * as both parent and containing file.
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
 * Placeholder class node backed by an expression; most structural PSI operations are unsupported
 * and throw {@link DummyUmlNodeAccessException}.
 */
public class PythonDummyClass implements PyClass {
  /**
   * Every delegating method, including getName, getPresentation, navigate and getTextRange, calls
   * this expression directly. The constructor accepts null, but those methods need a non-null
   * expression.
   */
  private final PyExpression myExpression;
  /**
   * getProject returns this value unchanged, so it answers even when no expression was given.
   */
  private final Project myProject;
  /**
   * Returned by both getParent and getContainingFile, so either may return null when the node was
   * built without a file.
   */
  private final PyFile myFile;

  public PythonDummyClass(@Nullable PyExpression expr, @NotNull Project project, @Nullable PyFile file) {
    myExpression = expr;
    myProject = project;
    myFile = file;
  }

  /**
   * Because it extends IncorrectOperationException, any handler written for that type also catches
   * this one.
   */
  public static class DummyUmlNodeAccessException extends IncorrectOperationException {
    /**
     * The constructor is package-private, so only classes in this package can create the
     * exception; each unsupported method in this class throws a new instance.
     */
    DummyUmlNodeAccessException() {
      super("This method of a Dummy node is can't be accessed");
    }
  }

  /**
   * The multi-result lookup throws, while findMethodByName returns null. Callers of the
   * single-result version get "no method" instead of an exception.
   */
  @Override
  @NotNull
  public List<PyFunction> multiFindMethodByName(@NotNull String name, boolean inherited, @Nullable TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public String getName() {
    // getName and getQualifiedName both return the expression's plain name with no module prefix.
    // For example, an expression named Foo gives "Foo" from both.
    return myExpression.getName();
  }

  @Override
  public ASTNode getNameNode() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  @NotNull
  public PyStatementList getStatementList() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyArgumentList getSuperClassExpressionList() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * With empty superclass expressions, types and classes, a walk up the hierarchy treats this node
   * as a root. getAncestorClasses and getAncestorTypes throw instead.
   */
  @Override
  @NotNull
  public PyExpression[] getSuperClassExpressions() {
    return PyExpression.EMPTY_ARRAY;
  }

  @NotNull
  @Override
  public List<PyClassLikeType> getSuperClassTypes(@NotNull TypeEvalContext context) {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public PyClass[] getSuperClasses(TypeEvalContext context) {
    return PyClass.EMPTY_ARRAY;
  }

  /**
   * getMethods is empty and findMethodByName returns null for any name or inherited flag, but
   * visitMethods throws, so method enumeration has to go through these two.
   */
  @Override
  @NotNull
  public PyFunction[] getMethods() {
    return PyFunction.EMPTY_ARRAY;
  }

  @Override
  public PyFunction findMethodByName(@Nullable @NonNls String name, boolean inherited, TypeEvalContext context) {
    return null;
  }

  @Override
  public PyFunction findInitOrNew(boolean inherited, TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  @NotNull
  public List<PyFunction> multiFindInitOrNew(boolean inherited, @Nullable TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Property findProperty(@NotNull String name, boolean inherited, TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  @NotNull
  public Map<String, Property> getProperties() {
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

  /**
   * Own and inherited class attributes are empty lists, and findClassAttribute returns null,
   * whatever name is asked for.
   */
  @Override
  public List<PyTargetExpression> getClassAttributes() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public List<PyTargetExpression> getClassAttributesInherited(@NotNull TypeEvalContext context) {
    return Collections.emptyList();
  }

  @Override
  public PyTargetExpression findClassAttribute(@NotNull String name, boolean inherited, TypeEvalContext context) {
    return null;
  }

  /**
   * The instance attribute list is empty, yet a lookup by name through findInstanceAttribute
   * throws.
   */
  @Override
  public List<PyTargetExpression> getInstanceAttributes() {
    return Collections.emptyList();
  }

  @Override
  public PyTargetExpression findInstanceAttribute(String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Nested classes come back as an empty array, while findNestedClass throws for any name.
   */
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
  @NotNull
  public List<PyClass> getAncestorClasses(TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public List<PyClassLikeType> getAncestorTypes(@NotNull TypeEvalContext context) {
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
    return myExpression.getName();
  }

  @Override
  public List<String> getSlots(TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Null here means no own slots are declared. getSlots throws instead of returning this.
   */
  @Override
  @Nullable
  public List<String> getOwnSlots() {
    return null;
  }

  @Override
  public String getDocStringValue() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * The structured docstring is null, but getDocStringValue and getDocStringExpression throw.
   * Docstring readers need to use this method.
   */
  @Override
  @Nullable
  public StructuredDocString getStructuredDocString() {
    return null;
  }

  /**
   * Under the PsiScopeProcessor convention, true means "keep going". No declarations are passed to
   * the processor, so resolution moves past this node and finds nothing in it.
   */
  @Override
  public boolean processClassLevelDeclarations(@NotNull PsiScopeProcessor processor) {
    return true;
  }

  @Override
  public boolean processInstanceLevelDeclarations(@NotNull PsiScopeProcessor processor, @Nullable PsiElement location) {
    return true;
  }

  /**
   * Neither a metaclass type nor a metaclass expression exists for this node.
   */
  @Nullable
  @Override
  public PyType getMetaClassType(@NotNull TypeEvalContext context) {
    return null;
  }

  @Nullable
  @Override
  public PyExpression getMetaClassExpression() {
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


  /**
   * Labels in views come from the expression's own presentation, not from a class-specific one.
   */
  @Override
  public ItemPresentation getPresentation() {
    return myExpression.getPresentation();
  }

  @Override
  public void navigate(boolean requestFocus) {
    // Navigation jumps to the wrapped expression, so the node opens where that expression is.
    myExpression.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myExpression.canNavigate();
  }

  /**
   * Returns false even when canNavigate, which delegates, returns true.
   */
  @Override
  public boolean canNavigateToSource() {
    return false;
  }

  @Override
  public PsiElement getNameIdentifier() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public IStubElementType getElementType() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyClassStub getStub() {
    // No stub exists for this node; getElementType and getNode throw.
    return null;
  }

  @NotNull
  @Override
  public Project getProject() throws PsiInvalidElementAccessException {
    return myProject;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return myExpression.getLanguage();
  }

  @Override
  public PsiManager getManager() {
    return myExpression.getManager();
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getParent() {
    // The file is returned as the direct parent, with no statement list or other element in
    // between.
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
    // Only the range is delegated. getTextLength, getTextOffset and getText throw, so this range
    // is the only text location the node gives.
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

  @NotNull
  @Override
  public char[] textToCharArray() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getNavigationElement() {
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
   * Does nothing, so visitors never reach this node. acceptChildren is empty as well, which keeps
   * recursive visits from reaching getChildren, where they would throw.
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
  public PsiElement addAfter(@NotNull PsiElement element,
                             @Nullable PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Passes silently, although add, addBefore and addAfter all throw.
   */
  @Override
  public void checkAdd(@NotNull PsiElement element) throws IncorrectOperationException {
  }

  @Override
  public PsiElement addRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last,
                                   PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * delete, checkDelete and deleteChildRange return without doing anything, so deletion seems to
   * succeed but leaves the expression and file unchanged.
   */
  @Override
  public void delete() throws IncorrectOperationException {

  }

  @Override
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
    // Always true, without checking the wrapped expression.
    return true;
  }

  @Override
  public boolean isWritable() {
    // Writability is whatever the wrapped expression reports.
    return myExpression.isWritable();
  }

  @Override
  public PsiReference getReference() {
    return myExpression.getReference();
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // Always empty, while getReference forwards the expression's single reference, so the two
    // methods can disagree.
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public <T> T getCopyableUserData(Key<T> key) {
    // Reading copyable user data throws, and putCopyableUserData throws the value away.
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public <T> void putCopyableUserData(Key<T> key, @Nullable T value) {
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    throw new DummyUmlNodeAccessException();
  }


  @Override
  public PsiElement getContext() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isPhysical() {
    // Reported as non-physical, unlike the file it names as its parent.
    return false;
  }

  @NotNull
  @Override
  public GlobalSearchScope getResolveScope() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public SearchScope getUseScope() {
    // Use scope is delegated, while getResolveScope throws.
    return myExpression.getUseScope();
  }

  @Override
  public ASTNode getNode() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    // The node counts as equivalent to whatever the expression is equivalent to. It does not
    // compare against itself.
    return myExpression.isEquivalentTo(another);
  }

  @Override
  public Icon getIcon(@Iconable.IconFlags int flags) {
    // Always the platform class icon, whatever the flags.
    return PlatformIcons.CLASS_ICON;
  }

  @Override
  public PyDecoratorList getDecoratorList() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public <T> T getUserData(@NotNull Key<T> key) {
    // Nothing is stored. putUserData discards its value, so a put followed by a get with the same
    // key still returns null.
    return null;
  }

  @Nullable
  @Override
  public PyClassLikeType getType(@NotNull TypeEvalContext context) {
    // The one-argument getType returns null, but the overload that takes a key throws.
    return null;
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
  }


}
