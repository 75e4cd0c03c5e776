/*
 * Presents a project module as a Python class object, so it can be passed to code that expects a
 * PyClass. Its state is the module, that module's project read once in the constructor, and an
 * optional directory attached later through setElement. Only a small group of methods here answer:
 * name, module, project, directory and validity, plus calls that return null, true or an empty
 * array, or that do nothing. Every other method declared here throws DummyUmlNodeAccessException,
 * so callers must stay within that group.
 */
package com.jetbrains;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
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
import com.intellij.util.Processor;
import com.jetbrains.python.psi.Property;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.StructuredDocString;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Stand-in class node representing a module; most PSI operations are unsupported.
public class ERDummyModelInit implements PyClass {
    /**
     * Fixed at construction; getName and getModule read it directly, and myProject is taken from
     * it once.
     */
    private final Module myModule;
    /**
     * Starts null and changes only through setElement; getElement is the only method here that
     * reads it.
     */
    private PsiDirectory myElement;
    /**
     * Read from the module in the constructor, so getProject returns that project without calling
     * back into the module.
     */
    private final Project myProject;

    /**
     * Returns null until setElement has been called.
     */
    public PsiDirectory getElement() {
        return myElement;
    }

    /**
     * Can be called any number of times; passing null puts the object back in its initial state.
     */
    public void setElement(PsiDirectory element) {
        myElement = element;
    }

    /**
     * The module must be non-null, since its project is read at once; a null module fails here
     * with a NullPointerException, not on a later call.
     */
    public ERDummyModelInit(@NotNull Module module) {
        myModule = module;
        myProject = module.getProject();
    }

    /**
     * Thrown by every unsupported method below. Methods such as getNameNode throw it without
     * declaring it, so it must be an unchecked exception. Being an IncorrectOperationException, it
     * also matches the throws clauses of editing methods such as add and replace.
     */
    public static class DummyUmlNodeAccessException extends IncorrectOperationException {
        /**
         * Package-private, so only code in com.jetbrains can create it. The message is fixed and
         * does not name the method, so only the stack trace shows which call failed.
         */
        DummyUmlNodeAccessException() {
            super("This method of a Dummy node is can't be accessed");
        }
    }

    public Module getModule() {
        return myModule;
    }

    @NotNull
    @Override
    public String getName() {
        // A Python class name cannot begin with '#', so this result never equals the name of a
        // real class; a module named core yields "#core".
        return  "#" + myModule.getName();
    }

    @Override
    public ASTNode getNameNode() {
        // No syntax tree stands behind this object, so a caller that needs a name must use
        // getName, which works without one.
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    @NotNull
    public PyStatementList getStatementList() {
        // The result is declared @NotNull, so the method throws instead of returning null.
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PyArgumentList getSuperClassExpressionList() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Nullable
    @Override
    public PyClassLikeType getType(@NotNull TypeEvalContext context) {
        // Both getType overloads throw, so no type can be evaluated for this object.
        // getMetaClassType, by contrast, returns null.
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public PyExpression[] getSuperClassExpressions() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public List<PyClassLikeType> getSuperClassTypes(@NotNull TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public PyClass[] getSuperClasses(TypeEvalContext context) {
        // Throws whatever context is passed, so hierarchy walks must not start from or pass
        // through this object.
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    @NotNull
    public PyFunction[] getMethods() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    @NotNull
    public Map<String, Property> getProperties() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean isSubclass(PyClass parent, @Nullable TypeEvalContext context) {
        // Both isSubclass overloads throw for any input, including a null context.
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean isSubclass(@NotNull String superClassQName, @Nullable TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Nullable
    @Override
    public PyFunction findMethodByName(@Nullable @NonNls String name, boolean inherited, TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Nullable
    @Override
    public PyFunction findInitOrNew(boolean inherited, TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    @NotNull
    public List<PyFunction> multiFindInitOrNew(boolean inherited, @Nullable TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Nullable
    @Override
    public Property findProperty(@NotNull String name, boolean inherited, TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    @NotNull
    public List<PyFunction> multiFindMethodByName(@NotNull String name, boolean inherited, @Nullable TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean visitMethods(Processor<PyFunction> processor, boolean inherited, TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean visitClassAttributes(Processor<PyTargetExpression> processor, boolean inherited, TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public List<PyTargetExpression> getClassAttributes() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    @NotNull
    public List<PyTargetExpression> getClassAttributesInherited(@NotNull TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    @Nullable
    public PyTargetExpression findClassAttribute(@NotNull String name, boolean inherited, TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public List<PyTargetExpression> getInstanceAttributes() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PyTargetExpression findInstanceAttribute(String name, boolean inherited) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PyClass[] getNestedClasses() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PyClass findNestedClass(String name, boolean inherited) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean isNewStyleClass(TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public List<PyClass> getAncestorClasses(TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public List<PyClassLikeType> getAncestorTypes(@NotNull TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public Property scanProperties(Processor<Property> processor, boolean inherited) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public Property findPropertyByCallable(PyCallable callable) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public String getQualifiedName() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public List<String> getSlots(TypeEvalContext context) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Nullable
    @Override
    public List<String> getOwnSlots() {
        // Returns null, while getSlots throws; a caller can read own slots without a try block and
        // must handle the null.
        return (List<String>) null;
    }

    @Override
    public String getDocStringValue() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Nullable
    @Override
    public StructuredDocString getStructuredDocString() {
        // Returns null, while getDocStringValue and getDocStringExpression throw, so only this
        // docstring accessor is usable.
        return null;
    }

    @Override
    public boolean processClassLevelDeclarations(@NotNull PsiScopeProcessor processor) {
        // Returns true without calling the processor. Under the processor convention this reports
        // that the scan finished with nothing found, so a resolve pass goes on instead of
        // stopping.
        return true;
    }

    @Override
    public boolean processInstanceLevelDeclarations(@NotNull PsiScopeProcessor processor, @Nullable PsiElement location) {
        // Same as the class-level case: the processor is never called and the location is ignored.
        return true;
    }

    @Nullable
    @Override
    public PyType getMetaClassType(@NotNull TypeEvalContext context) {
        // Reports no metaclass instead of throwing, so metaclass lookups get an empty answer.
        return null;
    }

    @Nullable
    @Override
    public PyExpression getMetaClassExpression() {
        // Null for the same reason as getMetaClassType.
        return null;
    }

    @Override
    public PyStringLiteralExpression getDocStringExpression() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public ItemPresentation getPresentation() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public void navigate(boolean requestFocus) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean canNavigate() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean canNavigateToSource() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getNameIdentifier() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public IStubElementType getElementType() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PyClassStub getStub() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    public Project getProject() throws PsiInvalidElementAccessException {
        // Declared to throw PsiInvalidElementAccessException but never does, because the project
        // comes from the field set in the constructor.
        return myProject;
    }

    @NotNull
    @Override
    public Language getLanguage() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiManager getManager() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public PsiElement[] getChildren() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getParent() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getFirstChild() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getLastChild() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getNextSibling() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getPrevSibling() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiFile getContainingFile() throws PsiInvalidElementAccessException {
        // Returns null, while getParent and getContext throw, so code that reads the containing
        // file must handle null.
        return null;
    }

    @Override
    @NotNull
    public TextRange getTextRange() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public int getStartOffsetInParent() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public int getTextLength() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement findElementAt(int offset) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiReference findReferenceAt(int offset) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public int getTextOffset() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public String getText() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public char[] textToCharArray() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getNavigationElement() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getOriginalElement() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean textMatches(@NotNull @NonNls CharSequence text) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean textMatches(@NotNull PsiElement element) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean textContains(char c) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {

    }

    @Override
    public void acceptChildren(@NotNull PsiElementVisitor visitor) {

    }

    @Override
    public PsiElement copy() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public void checkAdd(@NotNull PsiElement element) throws IncorrectOperationException {

    }

    @Override
    public PsiElement addRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) throws IncorrectOperationException {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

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
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean isValid() {
        // Always true: the object holds no tree or file that could become invalid.
        return true;
    }

    @Override
    public boolean isWritable() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiReference getReference() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public PsiReference[] getReferences() {
        // Returns the shared empty array, while getReference throws, so code that scans references
        // sees none instead of failing.
        return PsiReference.EMPTY_ARRAY;
    }

    @Override
    public <T> T getCopyableUserData(Key<T> key) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public <T> void putCopyableUserData(Key<T> key, @Nullable T value) {

    }

    @Override
    public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getContext() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean isPhysical() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public GlobalSearchScope getResolveScope() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public SearchScope getUseScope() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public ASTNode getNode() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public Icon getIcon(@Iconable.IconFlags int flags) {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Override
    public PyDecoratorList getDecoratorList() {
        throw new ERDummyModelInit.DummyUmlNodeAccessException();
    }

    @Nullable
    @Override
    public <T> T getUserData(@NotNull Key<T> key) {
        // Always null, because putUserData stores nothing; a value written with putUserData cannot
        // be read back.
        return null;
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {

    }

}
