/*
 * Rewrites a Django URL pattern entry that names a function-based generic view into a
 * `ClassName.as_view(...)` call on the matching class-based view. getIntentionState inspects the
 * caret inside a patterns call on the right side of an assignment or augmented assignment, works
 * out the view's dotted name and maps it through FUNC_TO_CLASS; isAvailable and invoke both
 * rebuild this IntentionState. invoke turns the old argument dict into keyword arguments, with
 * keys renamed or dropped, puts the new call in place of the old view expression, deletes the dict
 * and adds imports. When extra_context, mimetype or context_processors were passed, it also
 * inserts a subclass above the assignment and starts a live template to rename it. Once that
 * template ends, or the intention's command finishes, a paginated object_list view may also have
 * its template variables migrated.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.codeInsight.template.impl.VariableNode;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.command.CommandListener;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.django.codeInsight.DjangoTemplateVariablesMigrateProcessor;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.codeInsight.imports.AddImportHelper;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyAugAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoClassViewMigrationIntention implements IntentionAction {
  public static final String INTENTION_NAME = "Convert function-based generic view to class-based.";

  /**
   * Keys are either fully dotted function names or their bare last segment, and each maps to the
   * fully dotted class name; the bare keys let an unresolved plain identifier at the caret still
   * match.
   */
  private static final Map<String, String> FUNC_TO_CLASS = Maps.newHashMap();
  /**
   * Stores the full name, and also the part after the last dot when a dot exists:
   * "django.views.generic.simple.redirect_to" adds both that key and "redirect_to".
   */
  private static void putFun(String funcBasedName, String classBasedName) {
    FUNC_TO_CLASS.put(funcBasedName, classBasedName);
    final int ind = funcBasedName.lastIndexOf(".");
    if (ind >= 0) {
      FUNC_TO_CLASS.put(funcBasedName.substring(ind + 1), classBasedName);
    }
  }
  static {
    putFun("django.views.generic.simple.direct_to_template", "django.views.generic.base.TemplateView");
    putFun("django.views.generic.simple.redirect_to", "django.views.generic.base.RedirectView");

    putFun("django.views.generic.list_detail.object_list", "django.views.generic.list.ListView");
    putFun("django.views.generic.list_detail.object_detail", "django.views.generic.detail.DetailView");

    putFun("django.views.generic.create_update.create_object", "django.views.generic.edit.CreateView");
    putFun("django.views.generic.create_update.update_object", "django.views.generic.edit.UpdateView");
    putFun("django.views.generic.create_update.delete_object", "django.views.generic.edit.DeleteView");

    putFun("django.views.generic.date_based.archive_index", "django.views.generic.dates.ArchiveIndexView");
    putFun("django.views.generic.date_based.archive_year", "django.views.generic.dates.YearArchiveView");
    putFun("django.views.generic.date_based.archive_month", "django.views.generic.dates.MonthArchiveView");
    putFun("django.views.generic.date_based.archive_week", "django.views.generic.dates.WeekArchiveView");
    putFun("django.views.generic.date_based.archive_day", "django.views.generic.dates.DayArchiveView");
    putFun("django.views.generic.date_based.archive_today", "django.views.generic.dates.TodayArchiveView");
    putFun("django.views.generic.date_based.object_detail", "django.views.generic.dates.DateDetailView");
  }
  private static final String EXTRA__CONTEXT = "extra_context";
  private static final String MIMETYPE = "mimetype";
  private static final String CONTEXT__PROCESSORS = "context_processors";
  /**
   * Compared with the full function name only, so object_list reached through the bare-name
   * fallback does not trigger template variable migration.
   */
  private static final String OBJECT_LIST = "django.views.generic.list_detail.object_list";
  private static final String TEMPLATE = "template";


  /**
   * Keys that convertKeyName drops from the as_view arguments; generateClass writes their values
   * into overriding methods instead.
   */
  private static final Set<String> REMOVED_ARGS = Sets.newHashSet();

  static {
    REMOVED_ARGS.add(EXTRA__CONTEXT);
    REMOVED_ARGS.add(MIMETYPE);
    REMOVED_ARGS.add(CONTEXT__PROCESSORS);
  }

  @NotNull
  public String getText() {
    return INTENTION_NAME;
  }

  @NotNull
  public String getFamilyName() {
    return INTENTION_NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Nothing is cached between calls; the state is rebuilt from the current caret each time.
    final IntentionState state = getIntentionState(editor, file);
    return state.isAvailable();
  }

  @NotNull
  public static IntentionState getIntentionState(Editor editor, PsiFile file) {
    final IntentionState state = new IntentionState();
    if (file != null && DjangoFacet.isPresent(file)) {
      final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      final PyCallExpression call = DjangoPsiUtil.getPatternCall(element);
      if (call == null) {
        return state;
      }
      // The enclosing statement is needed because generateClass inserts the new class just before
      // it.
      if (!(call.getParent() instanceof PyAssignmentStatement) && !(call.getParent() instanceof PyAugAssignmentStatement)) {
        return state;
      }
      state.myUrlsPatternAssignment = (PyStatement)call.getParent();
      state.myFuncFullViewName = getGenericViewMethodName(element);
      if (state.myFuncFullViewName != null) {
        state.myFullClassName = FUNC_TO_CLASS.get(state.myFuncFullViewName);
        state.myFuncViewName = PythonStringUtil.getLastSuffix(state.myFuncFullViewName, ".");
        // Needs both a mapping and a project file holding the target class, so the intention is
        // not offered when the class-based module or class cannot be located.
        state.myAvailable = state.myFullClassName != null && canFindClass(state.myFullClassName, element);
        // The nearest enclosing expression is what invoke replaces and what getArgDict uses to
        // find the argument dict.
        state.myElement = PsiTreeUtil.getParentOfType(element, PyExpression.class);
      }
    }
    return state;
  }

  @Nullable
  private static String getGenericViewMethodName(PsiElement element) {
    final PyStringLiteralExpression strLiteral = PsiTreeUtil.getParentOfType(element, PyStringLiteralExpression.class);
    if (strLiteral != null) {
      return ViewMethodReferenceProvider.getFullPath(strLiteral);
    }
    final PyReferenceExpression refExpr = PsiTreeUtil.getParentOfType(element, PyReferenceExpression.class);
    if (refExpr != null) {
      for (PsiReference ref : refExpr.getReferences()) {
        final PsiElement el = ref.resolve();
        if (el instanceof PyFunction) {
          return getFullFunctionName((PyFunction)el);
        }
      }
    }
    return element.getText();
  }

  @Nullable
  private static String getFullFunctionName(PyFunction function) {
    if (!PyUtil.isTopLevel(function)) {
      return null;
    }
    final String importableName = QualifiedNameFinder.findShortestImportableName(function, function.getContainingFile().getVirtualFile());
    return importableName + "." + function.getName();
  }

  private static boolean canFindClass(String classFullName, PsiElement foot) {
    // "django.views.generic.base.TemplateView" is split into module path
    // "django.views.generic.base", which is searched, and class name "TemplateView", which must be
    // top-level there.
    final PsiFile file = DjangoUtil.searchProjectFile(PythonStringUtil.removeLastSuffix(classFullName, "."), foot);
    if (file instanceof PyFile) {
      return ((PyFile)file).findTopLevelClass(getClassName(classFullName)) != null;
    }
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final IntentionState state = getIntentionState(editor, file);

    if (!state.isAvailable()) {
      return;
    }

    final PyElementGenerator elementGenerator = PyElementGenerator.getInstance(project);

    // Read before the replacement and dict removal below, because both change the tree that
    // getArgDict searches.
    final Map<String, PyExpression> argValues = getArgValues(state.myElement);
    // For example, TemplateView with {'template': 'a.html'} produces
    // `TemplateView.as_view(template_name='a.html')`; with no dict the call is
    // `TemplateView.as_view()`.
    PyExpression expr = elementGenerator.createExpressionFromText(
      getClassName(state.myFullClassName) + ".as_view" + argumentsToString(getClassName(state.myFullClassName), argValues)
    );
    // Runs while myElement is still in the tree; after the replace on the next line the dict could
    // no longer be found from it.
    removeArgumentDict(state.myElement);
    expr = (PyExpression)state.myElement.replace(expr);
    addImport(file, state.myFullClassName);
    // getContextInstance writes RequestContext into the generated class, so its import is added
    // here.
    if (argValues.containsKey(CONTEXT__PROCESSORS)) {
      addImport(file, "django.template.RequestContext");
    }
    if (shouldCreateSubClass(argValues)) {
      createSubClass(file, expr, state.myUrlsPatternAssignment, argValues);
      // The live template was started by createSubClass; the rename is postponed until it finishes
      // or is cancelled, so the migration sees the final class name.
      final TemplateState templateState = TemplateManagerImpl.getTemplateState(editor);
      if (templateState != null) {
        templateState.addTemplateStateListener(new TemplateEditingAdapter() {
          public void templateFinished(Template template, boolean brokenOff) {
            doRenameVariables();
          }

          @Override
          public void templateCancelled(Template template) {
            doRenameVariables();
          }

          private void doRenameVariables() {
            renameVariablesInTemplate(project, state, argValues);
          }
        });
      }
    }
    else {
      // Without a live template, the rename waits until the intention's own command, identified by
      // INTENTION_NAME, completes. The listener removes itself after that, or when the project is disposed.
      final CommandListener listener = new MyCommandListener(project, state, argValues);
      CommandProcessor.getInstance().addCommandListener(listener);
      Disposer.register(project, () -> CommandProcessor.getInstance().removeCommandListener(listener));
    }
  }

  private static void renameVariablesInTemplate(@NotNull Project project, IntentionState state, Map<String, PyExpression> argValues) {

    // Runs as its own command inside a write action. Its empty command name does not equal
    // INTENTION_NAME, so MyCommandListener ignores it.
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> doRenameVariablesInTemplate(project, state, argValues)), "", null);
  }

  private static void doRenameVariablesInTemplate(@NotNull Project project, IntentionState state, Map<String, PyExpression> argValues) {
    // Only object_list views that had paginate_by get their template variables migrated, and only
    // when a template_name was given and the project has a Django module.
    if (shouldRenameVariablesInTemplate(state.myFuncFullViewName, argValues)) {
      final String name = getTemplateName(argValues);
      final Module module = DjangoUtil.getDjangoModule(project);
      if (name != null && module != null) {
        final PsiFile templateFile = DjangoTemplateManager.getInstance(module).getTemplate(name);
        if (templateFile instanceof DjangoTemplateFileImpl) {
          new DjangoTemplateVariablesMigrateProcessor(project, (DjangoTemplateFileImpl) templateFile).run();
        }
      }
    }
  }

  @Nullable
  private static String getTemplateName(Map<String, PyExpression> argValues) {
    // Reads the original dict key, not a renamed one, and strips the quotes of a string literal:
    // "'books.html'" becomes books.html. It returns null when the key is absent.
    final PyExpression expr = argValues.get("template_name");
    return expr != null ? PyStringLiteralUtil.getStringValue(expr.getText()) : null;
  }

  private static boolean shouldRenameVariablesInTemplate(String functionViewName, Map<String, PyExpression> argValues) {
    return OBJECT_LIST.equals(functionViewName) && argValues.containsKey("paginate_by");
  }

  private static void createSubClass(PsiFile file, PyExpression expr, PyStatement urlPatternAssignment, Map<String, PyExpression> argValues) {
    // expr is the new call; its first child is the `X.as_view` callee, and that callee's first
    // child is the `X` qualifier. For ListView the new class is named "MyListView".
    final PsiElement classElement = expr.getFirstChild().getFirstChild();
    final String newClassName = "My" + classElement.getText();
    final PyClass cls = generateClass(file, expr, urlPatternAssignment, argValues, classElement, newClassName);
    runTemplateBuilder(classElement, newClassName, cls);
  }

  private static void runTemplateBuilder(PsiElement classElement, String newClassName, PyClass cls) {
    // Every identifier in the generated class equal to the new name, both the class name and the
    // names inside super(...) calls, shares one template variable with the qualifier in the URL
    // pattern, so typing one name edits them all.
    PsiElement parentScope = PsiTreeUtil.getParentOfType(cls, PyFile.class);
    final TemplateBuilder templateBuilder = TemplateBuilderFactory.getInstance().createTemplateBuilder(parentScope);
    final VariableNode node = new VariableNode("className", null);
    for (PsiElement el : PsiTreeUtil.collectElements(cls, new PsiElementFilter() {
      @Override
      public boolean isAccepted(PsiElement element) {
        return element.getNode().getElementType() == PyTokenTypes.IDENTIFIER && newClassName.equals(element.getText());
      }
    })) {
      templateBuilder.replaceElement(el, node);
    }
    templateBuilder.replaceElement(classElement.getFirstChild(), node);
    templateBuilder.run();
  }

  private static PyClass generateClass(PsiFile file,
                                       PyExpression expr,
                                       PyStatement urlPatternAssignment,
                                       Map<String, PyExpression> argValues,
                                       PsiElement classElement,
                                       String newClassName) {
    final PyElementGenerator generator = PyElementGenerator.getInstance(expr.getProject());
    final StringBuilder text = new StringBuilder();
    // Produces a header such as "class MyListView(ListView):"; the method bodies appended below
    // are indented two and four spaces.
    text.append("class ").append(newClassName).append("(").append(classElement.getText()).append("):\n");
    if (argValues.containsKey(EXTRA__CONTEXT)) {
      text.append(getContextDataFunction(argValues, newClassName));
    }
    if (argValues.containsKey(MIMETYPE)) {
      text.append(getResponse(argValues, newClassName));
    }
    if (argValues.containsKey(CONTEXT__PROCESSORS)) {
      text.append(getContextInstance(argValues));
    }
    text.append("\n");
    // The class is parsed at the default language level and inserted before the URL pattern
    // statement. After postprocessing, the element that is returned is the one to use from then
    // on.
    PyClass cls = generator.createFromText(LanguageLevel.getDefault(), PyClass.class, text.toString());
    cls = (PyClass)file.addBefore(cls, urlPatternAssignment);
    cls = (PyClass)CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(cls);
    return cls;
  }

  /**
   * Calls the parent's get_context_data and updates the result with the extra_context expression
   * text, copied verbatim.
   */
  private static String getContextDataFunction(Map<String, PyExpression> argValues, String newClassName) {
    final StringBuilder content = new StringBuilder();
    content.append("  def get_context_data(self, **kwargs):\n");
    content.append("    context = super(").append(newClassName).append(", self).get_context_data(**kwargs)\n");
    content.append("    context.update(").append(argValues.get(EXTRA__CONTEXT).getText()).append(")\n");
    content.append("    return context\n");
    return content.toString();
  }

  /**
   * The old mimetype value is passed to the parent get_response as content_type.
   */
  private static String getResponse(Map<String, PyExpression> argValues, String newClassName) {
    final StringBuilder content = new StringBuilder();
    content.append("  def get_response(self, content, **kwargs):\n");
    content.append("    return super(").append(newClassName).append(", self).get_response(content, \n");
    content.append("    content_type=").append(argValues.get(MIMETYPE).getText()).append(", **kwargs)\n");
    return content.toString();
  }

  /**
   * The context_processors expression text is placed inside a list literal given as processors.
   */
  private static String getContextInstance(Map<String, PyExpression> argValues) {
    final StringBuilder content = new StringBuilder();
    content.append("  def get_context_instance(self, context):\n");
    // RequestContext is emitted here; invoke adds its import.
    content.append("    return RequestContext(self.request, context, processors=[")
      .append(argValues.get(CONTEXT__PROCESSORS).getText()).append("])\n");
    return content.toString();
  }

  private static boolean shouldCreateSubClass(Map<String, PyExpression> argValues) {
    // True when any REMOVED_ARGS key was passed, since those values only survive as methods in a
    // subclass.
    return argValues.containsKey(EXTRA__CONTEXT) || argValues.containsKey(MIMETYPE)|| argValues.containsKey(CONTEXT__PROCESSORS);
  }

  private static void removeArgumentDict(PsiElement element) {
    // Deletes the dict node, then steps back through earlier siblings deleting each, and stops
    // once a comma has been deleted. For `(r'^x$', view, {'a': 1})` this leaves `(r'^x$', view)`.
    final PsiElement el = TemplateParametersEvaluator.getArgDict(element);
    if (el == null) return;
    ASTNode node = el.getNode();
    final ASTNode parent = node.getTreeParent();
    boolean stop = false;
    while (!stop && node != null) {
      final ASTNode toDel = node;
      node = node.getTreePrev();
      if (",".equals(toDel.getText())) {
        stop = true;
      }
      parent.removeChild(toDel);
    }
  }

  /**
   * The flag adds a separator only between arguments that were kept, so dropped keys leave no
   * stray commas. For ListView, {'template_object_name': 'book', 'mimetype': ...} gives
   * "(context_object_name='book_list')".
   */
  private static String argumentsToString(String className, Map<String, PyExpression> argValues) {
    final StringBuilder builder = new StringBuilder("(");
    boolean flag = false;
    for (Map.Entry<String, PyExpression> arg : argValues.entrySet()) {
      final String keyName = convertKeyName(className, arg.getKey());
      if (keyName != null) {
        if (flag) {
          builder.append(", ");
        }
        builder.append(keyName);
        builder.append("=");
        builder.append(convertValueText(className, arg.getKey(), arg.getValue().getText()));
        flag = true;
      }
    }
    builder.append(")");
    return builder.toString();
  }

  /**
   * ListView's context name gets a "_list" suffix. A quoted literal ending in a single quote gets
   * it inside the quotes, so "'book'" becomes "'book_list'". Any other text, such as a variable
   * name, becomes "name + '_list'".
   */
  private static String convertValueText(String className, String key, String value) {
    if ("ListView".equals(className) && "template_object_name".equals(key)) {
      if (value.endsWith("'")) {
        return value.substring(0, value.length() - 1) + "_list'";
      }
      return value + " + '_list'";
    }
    return value;
  }

  @Nullable
  private static String convertKeyName(String className, String key) {
    if ("TemplateView".equals(className) && "template".equals(key)) {
      return "template_name";
    }
    if ("DetailView".equals(className) && "object_id".equals(key)) {
      return "pk";
    }
    if ("template_object_name".equals(key)) {
      return "context_object_name";
    }
    if ("post_save_redirect".equals(key)) {
      return "success_url";
    }
    if (REMOVED_ARGS.contains(key)) {
      return null;
    }
    return key;
  }

  private static Map<String, PyExpression> getArgValues(PsiElement element) {
    // With no dict, an empty map is returned: no arguments are emitted, no subclass is created and
    // no migration runs.
    final PyDictLiteralExpression dict = TemplateParametersEvaluator.getArgDict(element);
    if (dict != null) {
      return PyUtil.dictValue(dict);
    }
    return Collections.emptyMap();
  }

  private static void addImport(PsiFile file, String fullClassName) {
    // "django.views.generic.list.ListView" becomes `from django.views.generic.list import
    // ListView`, added as a third-party import or merged into an existing from-import.
    final String path = PythonStringUtil.removeLastSuffix(fullClassName, ".");
    AddImportHelper.addOrUpdateFromImportStatement(file, path, getClassName(fullClassName), null, AddImportHelper.ImportPriority.THIRD_PARTY, null);
  }

  private static String getClassName(String classFullName) {
    // Returns the last dotted segment, for example "ListView" from
    // "django.views.generic.list.ListView".
    return PythonStringUtil.getLastSuffix(classFullName, ".");
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }


  /**
   * Filled step by step by getIntentionState. Fields stay null after the first check that fails,
   * and myAvailable is true only once a mapped class has been found in the project.
   */
  private static class IntentionState {
    PsiElement myElement = null;
    String myFuncViewName = null;
    String myFuncFullViewName    = null;
    String myFullClassName = null;
    PyStatement myUrlsPatternAssignment = null;
    boolean myAvailable  = false;

    public boolean isAvailable() {
      return myAvailable;
    }
  }

  /**
   * Holds the state and arguments from invoke until the intention's own command has finished.
   */
  private static final class MyCommandListener implements CommandListener {
    @NotNull
    private final Project myProject;
    @NotNull
    private final IntentionState myState;
    @NotNull
    private final Map<String, PyExpression> myArgValues;

    MyCommandListener(@NotNull Project project, @NotNull IntentionState state, @NotNull Map<String, PyExpression> argValues) {
      myProject = project;
      myState = state;
      myArgValues = argValues;
    }

    @Override
    public void commandFinished(CommandEvent event) {
      if (INTENTION_NAME.equals(event.getCommandName())) {
        // Removed before the rename so that it fires only once.
        CommandProcessor.getInstance().removeCommandListener(this);
        renameVariablesInTemplate(myProject, myState, myArgValues);
      }
    }
  }


}
