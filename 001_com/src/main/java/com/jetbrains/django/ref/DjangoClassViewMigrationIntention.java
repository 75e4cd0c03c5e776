/*
 * Converts a url pattern entry that names a function-based Django generic view into a call to the
 * matching class-based view's as_view. getIntentionState inspects the caret and records the
 * pattern statement, the view name and its target class in an IntentionState, which isAvailable
 * and invoke each rebuild. invoke turns the entry's argument dict into keyword arguments, swaps
 * the expression and adds imports. For extra_context, mimetype or context_processors it also
 * generates a subclass whose name is edited through a live template. When that template ends, or
 * else when the intention's command finishes, an object_list conversion with paginate_by migrates
 * the variables of the template named by template_name.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.codeInsight.template.impl.VariableNode;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.command.CommandListener;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.django.codeInsight.DjangoTemplateVariablesMigrateProcessor;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoClassViewMigrationIntention implements IntentionAction {
  /**
   * Constants sit in a nested class, so Java initializes them only when the outer code first
   * touches Holder.
   */
  static class Holder {
    @IntentionName
    private static final String INTENTION_NAME = "intention.name.convert.function.based.generic.view.to.class.based";

    private static final String OBJECT_LIST = "django.views.generic.list_detail.object_list";

    /**
     * Each full dotted function name maps to its class, and a second entry keyed by the last
     * segment alone lets a bare name such as direct_to_template still match. When two short names
     * collide, the merge keeps the earlier entry, so "object_detail" maps to DetailView rather
     * than DateDetailView.
     */
    private static final Map<String,String> FUNC_TO_CLASS = Map.copyOf(
        List.of(
          Map.entry("django.views.generic.simple.direct_to_template", "django.views.generic.base.TemplateView"),
          Map.entry("django.views.generic.simple.redirect_to", "django.views.generic.base.RedirectView"),
          Map.entry("django.views.generic.list_detail.object_list", "django.views.generic.list.ListView"),
          Map.entry("django.views.generic.list_detail.object_detail", "django.views.generic.detail.DetailView"),
          Map.entry("django.views.generic.create_update.create_object", "django.views.generic.edit.CreateView"),
          Map.entry("django.views.generic.create_update.update_object", "django.views.generic.edit.UpdateView"),
          Map.entry("django.views.generic.create_update.delete_object", "django.views.generic.edit.DeleteView"),
          Map.entry("django.views.generic.date_based.archive_index", "django.views.generic.dates.ArchiveIndexView"),
          Map.entry("django.views.generic.date_based.archive_year", "django.views.generic.dates.YearArchiveView"),
          Map.entry("django.views.generic.date_based.archive_month", "django.views.generic.dates.MonthArchiveView"),
          Map.entry("django.views.generic.date_based.archive_week", "django.views.generic.dates.WeekArchiveView"),
          Map.entry("django.views.generic.date_based.archive_day", "django.views.generic.dates.DayArchiveView"),
          Map.entry("django.views.generic.date_based.archive_today", "django.views.generic.dates.TodayArchiveView"),
          Map.entry("django.views.generic.date_based.object_detail", "django.views.generic.dates.DateDetailView")
        ).stream().flatMap(e -> Stream.of(
          e,
          Map.entry(e.getKey().substring(e.getKey().lastIndexOf('.') + 1), e.getValue())
        ))
          .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a))
    );
    private static final String EXTRA__CONTEXT = "extra_context";
    private static final String MIMETYPE = "mimetype";
    private static final String CONTEXT__PROCESSORS = "context_processors";
    private static final String TEMPLATE = "template";

    /**
     * These arguments have no as_view keyword, so convertKeyName drops them; when present,
     * generateClass reproduces them as method overrides instead.
     */
    private static final Set<String> REMOVED_ARGS = Set.of(EXTRA__CONTEXT, MIMETYPE, CONTEXT__PROCESSORS);
  }

  @Override
  public @NotNull String getText() {
    return DjangoBundle.message("intention.name.convert.function.based.generic.view.to.class.based");
  }

  @Override
  public @NotNull String getFamilyName() {
    return DjangoBundle.message("intention.name.convert.function.based.generic.view.to.class.based");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Nothing is cached, so availability is decided afresh on each check.
    IntentionState state = getIntentionState(editor, file);

    return state.isAvailable();
  }

  @NotNull
  public static IntentionState getIntentionState(Editor editor, PsiFile file) {
    IntentionState state  = new IntentionState();

    if (file == null || !DjangoFacet.isPresent(file)) {
      return state;
    }
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final PyCallExpression call = DjangoPsiUtil.getPatternCall(element);
    if (call == null) {
      return state;
    }
    if (!(call.getParent() instanceof PyAssignmentStatement) && !(call.getParent() instanceof PyAugAssignmentStatement)) {
      return state;
    }
    // The statement is kept so that a generated subclass can be inserted just before it.
    state.myUrlsPatternAssignment = (PyStatement)call.getParent();

    state.myFuncFullViewName = getGenericViewMethodName(element);
    if (state.myFuncFullViewName == null) {
      return state;
    }

    state.myFullClassName = Holder.FUNC_TO_CLASS.get(state.myFuncFullViewName);
    state.myFuncViewName = PythonStringUtil.getLastSuffix(state.myFuncFullViewName, ".");
    // A name in FUNC_TO_CLASS is not enough: the class must also be found in the project, so the
    // intention is offered only where the class-based view exists.
    state.myAvailable = state.myFullClassName != null && canFindClass(state.myFullClassName, element);

    // invoke replaces this innermost enclosing expression and locates the argument dict from it.
    state.myElement = PsiTreeUtil.getParentOfType(element, PyExpression.class);

    return state;
  }

  /**
   * Tries three sources in order: the dotted path of an enclosing string literal, a reference
   * resolved to a function, then the raw text at the caret. The last fallback yields bare names,
   * which the short keys of FUNC_TO_CLASS cover.
   */
  private static @Nullable String getGenericViewMethodName(PsiElement element) {
    final PyStringLiteralExpression strLiteral = PsiTreeUtil.getParentOfType(element, PyStringLiteralExpression.class);
    if (strLiteral != null) {
      return ViewMethodReferenceProvider.getFullPath(strLiteral);
    }

    final PyReferenceExpression refExpr = PsiTreeUtil.getParentOfType(element, PyReferenceExpression.class);
    if (refExpr != null) {
      for (PsiReference ref: refExpr.getReferences()) {
        PsiElement el = ref.resolve();
        if (el instanceof PyFunction) {
          return getFullFunctionName((PyFunction)el);
        }
      }
    }

    return element.getText();
  }

  private static @Nullable String getFullFunctionName(PyFunction function) {
    // Nested functions and methods give null, so only module-level functions get a dotted name
    // like package.module.func.
    if (!PyUtil.isTopLevel(function)) return null;
    String importableName = QualifiedNameFinder.findShortestImportableName(function, function.getContainingFile().getVirtualFile());
    return importableName + "." + function.getName();
  }

  /**
   * Splits e.g. django.views.generic.base.TemplateView into the module django.views.generic.base,
   * searched from foot, and TemplateView, which must be a top-level class of that file.
   */
  private static boolean canFindClass(String classFullName, PsiElement foot) {
    PsiFile file = DjangoUtil.searchProjectFile(PythonStringUtil.removeLastSuffix(classFullName, "."), foot);
    if (file instanceof PyFile pyFile) {
      return pyFile.findTopLevelClass(getClassName(classFullName)) != null;
    }
    else {
      return false;
    }
  }

  /**
   * Called when user selects appropriate intention
   */
  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // State is rebuilt because the caret or the PSI may have changed since isAvailable ran.
    final IntentionState state = getIntentionState(editor, file);
    if (!state.isAvailable()) {
      return;
    }
    PyElementGenerator elementGenerator = PyElementGenerator.getInstance(project);


    // Read before removeArgumentDict runs, because after that call the dict is no longer in the
    // tree.
    final Map<String, PyExpression> argValues = getArgValues(state.myElement);

    LanguageLevel level = LanguageLevel.forElement(file);
    String className = getClassName(state.myFullClassName);
    // Example: TemplateView with {'template': 'a.html'} produces
    // TemplateView.as_view(template_name='a.html').
    PyExpression expr = elementGenerator.createExpressionFromText(level, className + ".as_view" + argumentsToString(className, argValues));

    // Must run while myElement is still attached, since the dict is found from it; replace returns
    // the inserted copy, which is what expr holds from here on.
    removeArgumentDict(state.myElement);
    expr = (PyExpression) state.myElement.replace(expr);

    addImport(file, state.myFullClassName);
    // The generated get_context_instance calls RequestContext, so its import is needed only in
    // this case.
    if (argValues.containsKey(Holder.CONTEXT__PROCESSORS)) {
      addImport(file, "django.template.RequestContext");
    }


    // A subclass is needed only when a dropped argument must be reproduced as an override.
    if (shouldCreateSubClass(argValues)) {
      createSubClass(file, expr, state.myUrlsPatternAssignment, argValues, editor);
      // The template here is the one started by runTemplateBuilder inside createSubClass; null
      // means no template is active.
      final TemplateState templateState = TemplateManagerImpl.getTemplateState(editor);
      if (templateState != null) {
        // Finish and cancel both run the rename, so the template variables are migrated whether or
        // not the user accepts the class name.
        templateState.addTemplateStateListener(new TemplateEditingAdapter() {

          @Override
          public void templateFinished(@NotNull Template template, boolean brokenOff) {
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
      // With no subclass there is no live template whose end could trigger the rename. Instead,
      // the template rename waits until this intention's command finishes, matched by its display
      // name. The connection is disconnected once that command finishes, so the rename runs once.
      final MyCommandListener listener = new MyCommandListener(project, state, argValues);
      listener.myConnection = project.getMessageBus().connect();
      listener.myConnection.subscribe(CommandListener.TOPIC, listener);
    }
  }

  private static final class MyCommandListener implements CommandListener {
    @NotNull private final Project myProject;
    @NotNull private final IntentionState myState;
    @NotNull private final Map<String, PyExpression> myArgValues;
    /**
     * Assigned by invoke after construction and set to null on the first matching command.
     */
    private MessageBusConnection myConnection;

    MyCommandListener(@NotNull Project project, @NotNull IntentionState state, @NotNull Map<String, PyExpression> argValues) {
      myProject = project;
      myState = state;
      myArgValues = argValues;
    }

    @Override
    public void commandFinished(@NotNull CommandEvent event) {
      // Other commands, including unrelated ones finishing meanwhile, are ignored.
      if (DjangoBundle.message("intention.name.convert.function.based.generic.view.to.class.based").equals(event.getCommandName())) {
        if (myConnection != null) {
          myConnection.disconnect();
          myConnection = null;
        }
        // The rename runs in a command with an empty name, so it cannot match this check and start
        // again.
        renameVariablesInTemplate(myProject, myState, myArgValues);
      }
    }
  }

  private static void renameVariablesInTemplate(@NotNull Project project, IntentionState state, Map<String, PyExpression> argValues) {
    // Runs the migration as its own command inside a write action, since it is called from
    // listeners rather than from invoke.
    CommandProcessor.getInstance().executeCommand(project, () -> {
      ApplicationManager.getApplication().runWriteAction(() -> {
        doRenameVariablesInTemplate(project, state, argValues);
      });
    }, "", null);
  }

  private static void doRenameVariablesInTemplate(@NotNull Project project, IntentionState state, Map<String, PyExpression> argValues) {
    // Does nothing unless the view was object_list with paginate_by, a template_name value and a
    // Django module exist, and the template resolves to a Django template file.
    if (shouldRenameVariablesInTemplate(state.myFuncFullViewName, argValues)) {
      final String name = getTemplateName(argValues);
      final Module module = DjangoUtil.getDjangoModule(project);
      if (name != null && module != null) {
        PsiFile templateFile = DjangoTemplateManager.getInstance(module).getTemplate(name);
        if (templateFile instanceof DjangoTemplateFileImpl djangoTemplateFile) {
          new DjangoTemplateVariablesMigrateProcessor(project, djangoTemplateFile).run();
        }
      }
    }
  }

  private static @Nullable String getTemplateName(Map<String, PyExpression> argValues) {
    // Looks up the original key template_name, not a converted one, and takes the literal's value,
    // e.g. 'books/list.html' gives books/list.html.
    PyExpression expr = argValues.get("template_name");
    return expr != null ? PyStringLiteralUtil.getStringValue(expr.getText()): null;
  }

  private static boolean shouldRenameVariablesInTemplate(String functionViewName, Map<String, PyExpression> argValues) {
    return Holder.OBJECT_LIST.equals(functionViewName) && argValues.containsKey("paginate_by");
  }

  private static void createSubClass(PsiFile file, PyExpression expr, PyStatement urlPatternAssignment,
                                     Map<String, PyExpression> argValues, Editor editor) {
    // expr is ClassName.as_view(...): its first child is the callee ClassName.as_view, and that
    // callee's first child is the ClassName reference. Example new name: MyTemplateView.
    final PsiElement classElement = expr.getFirstChild().getFirstChild();
    final String newClassName = "My" +classElement.getText();
    final PyClass cls = generateClass(file, expr, urlPatternAssignment, argValues, classElement, newClassName);
    runTemplateBuilder(classElement, newClassName, cls, editor);
  }

  private static void runTemplateBuilder(PsiElement classElement, String newClassName, PyClass cls, Editor editor) {
    // The builder covers the whole file, because the edited identifiers lie both in the new class
    // and in the url pattern.
    final PsiElement parentScope = PsiTreeUtil.getParentOfType(cls, PyFile.class);
    final TemplateBuilder templateBuilder = TemplateBuilderFactory.getInstance().createTemplateBuilder(parentScope);
    final VariableNode node = new VariableNode("className", null);

    // Matches the class header and each super(MyX, self) call in the generated methods.
    PsiElement[] elems = PsiTreeUtil.collectElements(cls, element -> (
      element.getNode().getElementType() == PyTokenTypes.IDENTIFIER &&
        newClassName.equals(element.getText())));
    for (PsiElement el: elems) {
      // Every occurrence shares the one "className" variable, so they are edited together.
      templateBuilder.replaceElement(el, node);
    }

    // The identifier in the url pattern's reference is bound to the same variable, so it is edited
    // along with the class name.
    templateBuilder.replaceElement(classElement.getFirstChild(), node);

    templateBuilder.run(editor, false);
  }

  private static PyClass generateClass(PsiFile file, PyExpression expr, PyStatement urlPatternAssignment,
                                       Map<String, PyExpression> argValues, PsiElement classElement, String newClassName) {
    final PyElementGenerator generator = PyElementGenerator.getInstance(expr.getProject());
    final StringBuilder text = new StringBuilder();

    // Methods use two-space indentation. The body is never empty, because this runs only when
    // shouldCreateSubClass found at least one of the three keys.
    text.append("class ").append(newClassName).append("(").append(classElement.getText()).append("):\n");
    if (argValues.containsKey(Holder.EXTRA__CONTEXT)) {
      text.append(getContextDataFunction(argValues, newClassName));
    }
    if (argValues.containsKey(Holder.MIMETYPE)) {
      text.append(getResponse(argValues, newClassName));
    }
    if (argValues.containsKey(Holder.CONTEXT__PROCESSORS)) {
      text.append(getContextInstance(argValues));
    }
    text.append("\n");

    PyClass cls = generator.createFromText(LanguageLevel.getDefault(), PyClass.class, text.toString());
    // Placed directly before the pattern assignment so that Python defines the class before the
    // as_view call that uses it runs.
    cls = (PyClass)file.addBefore(cls, urlPatternAssignment);
    // The returned element replaces the old reference, which may not survive postprocessing.
    cls = (PyClass) CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(cls);
    return cls;
  }

  private static String getContextDataFunction(Map<String, PyExpression> argValues, String newClassName) {
    // The extra_context expression text is pasted verbatim into context.update(...), so a dict
    // literal or a variable name both work.
    return "  def get_context_data(self, **kwargs):\n" +
             "    context = super(" + newClassName +", self).get_context_data(**kwargs)\n" +
             "    context.update(" + argValues.get(Holder.EXTRA__CONTEXT).getText() + ")\n" +
             "    return context\n";
  }

  private static String getResponse(Map<String, PyExpression> argValues, String newClassName) {
    // The mimetype value is passed on as content_type.
    return "  def get_response(self, content, **kwargs):\n" +
             "    return super(" + newClassName + ", self).get_response(content, \n" +
             "    content_type=" + argValues.get(Holder.MIMETYPE).getText() + ", **kwargs)\n";
  }

  private static String getContextInstance(Map<String, PyExpression> argValues) {
    // The context_processors expression text is placed inside processors=[...].
    return "  def get_context_instance(self, context):\n" +
             "    return RequestContext(self.request, context, processors=[" + argValues.get(Holder.CONTEXT__PROCESSORS).getText() + "])\n";
  }

  private static boolean shouldCreateSubClass(Map<String, PyExpression> argValues) {
    return argValues.containsKey(Holder.EXTRA__CONTEXT) || argValues.containsKey(Holder.MIMETYPE) ||
           argValues.containsKey(Holder.CONTEXT__PROCESSORS);

  }

  private static void removeArgumentDict(PsiElement element) {
    PsiElement el = TemplateParametersEvaluator.getArgDict(element);
    if (el == null) return;

    // Walks backward from the dict, deleting each node and stopping after deleting a comma.
    // Example: (r'^a/$', direct_to_template, {'template': 'a.html'}) becomes (r'^a/$',
    // direct_to_template).
    ASTNode node = el.getNode();
    ASTNode parent = node.getTreeParent();
    boolean stop = false;
    while (!stop && node != null) {
      final ASTNode toDel = node;
      // The previous sibling is taken before removal, since a removed node leaves the sibling
      // chain.
      node = node.getTreePrev();
      if (",".equals(toDel.getText())) {
        stop = true;
      }
      parent.removeChild(toDel);
    }
  }

  private static String argumentsToString(String className, Map<String, PyExpression> argValues) {
    final StringBuilder builder = new StringBuilder("(");
    // flag records whether an argument has been written, so commas go only between arguments;
    // skipped keys add none, and an empty map gives "()".
    boolean flag = false;
    for (Map.Entry<String, PyExpression> arg : argValues.entrySet()) {
      String keyName = convertKeyName(className, arg.getKey());
      if (keyName == null) continue;

      if (flag) {
        builder.append(", ");
      }
      builder.append(keyName).append("=").append(convertValueText(className, arg.getKey(), arg.getValue().getText()));
      flag = true;
    }
    builder.append(")");
    return builder.toString();
  }

  private static String convertValueText(String className, String key, String value) {
    // Example for ListView: 'book' becomes 'book_list', while a non-literal name becomes name +
    // '_list'.
    if ("ListView".equals(className) && "template_object_name".equals(key)) {
      if (value.endsWith("'")) {
        return value.substring(0, value.length()-1) + "_list'";
      }
      else {
        return value + " + '_list'";
      }
    }
    return value;
  }

  private static @Nullable String convertKeyName(String className, String key) {
    // The first matching branch wins, and className is the short class name. template_object_name
    // and post_save_redirect are renamed for every class, and an unknown key passes through
    // unchanged.
    if ("TemplateView".equals(className) && Holder.TEMPLATE.equals(key)) {
      return "template_name";
    }
    else if ("DetailView".equals(className) && "object_id".equals(key)) {
      return "pk";
    }
    else if ("template_object_name".equals(key)) {
      return "context_object_name";
    }
    else if ("post_save_redirect".equals(key)) {
      return "success_url";
    }
    else if (Holder.REMOVED_ARGS.contains(key)) {
      return  null;
    }
    return key;
  }

  private static Map<String, PyExpression> getArgValues(PsiElement element) {
    // With no dict the map is empty, which gives as_view() and no subclass.
    PyDictLiteralExpression dict = TemplateParametersEvaluator.getArgDict(element);
    if (dict != null) {
      return PyUtil.dictValue(dict);
    }
    return Collections.emptyMap();
  }

  private static void addImport(PsiFile file, String fullClassName) {
    // E.g. django.views.generic.base.TemplateView adds or extends "from django.views.generic.base
    // import TemplateView".
    String path = PythonStringUtil.removeLastSuffix(fullClassName, ".");
    AddImportHelper.addOrUpdateFromImportStatement(file, path, getClassName(fullClassName), null,
                                                   AddImportHelper.ImportPriority.THIRD_PARTY, null);
  }

  private static String getClassName(String classFullName) {
    return PythonStringUtil.getLastSuffix(classFullName, ".");
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }

  private static class IntentionState {
    /**
     * All fields start empty and are filled by getIntentionState in order, so after an early
     * return the later ones stay null and myAvailable stays false.
     */
    PsiElement myElement = null;
    String myFuncViewName = null;
    String myFuncFullViewName = null;
    String myFullClassName = null;
    PyStatement myUrlsPatternAssignment = null;

    boolean myAvailable = false;

    public boolean isAvailable() {
      return myAvailable;
    }
  }

}
