/*
 * Quick fix that adds a missing Django view function to the views file, optionally creating a
 * template for it. applyFix shows an error if there is no views file. Otherwise it asks the user
 * for a template name and folder, checks the name, and runs create inside a write action. create
 * does its work as one undoable command. It makes the template, adds the function unless one with
 * that name already exists, and imports render_to_response if the function refers to it
 * unresolved. Then it navigates to the function. Exceptions escaping create are logged and shown
 * in an error dialog.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.ui.CreateTemplateDialog;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.ui.DjangoTemplateFileFactory;
import com.jetbrains.python.codeInsight.imports.AddImportHelper;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.PyFunctionBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateViewQuickFix implements LocalQuickFix {

  private static final Logger LOG = Logger.getInstance(CreateViewQuickFix.class);
  private final ViewParameters myParameters;

  public CreateViewQuickFix(ViewParameters parameters) {
    this.myParameters = parameters;
  }

  @NotNull
  public String getFamilyName() {
    return DjangoBundle.message("create-view-quick-fix-name");
  }

  /**
   * Returning false lets applyFix show dialogs before any write; the write is started later
   * through runWriteAction.
   */
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
    PsiElement element = problemDescriptor.getPsiElement();
    if (myParameters.getViewsFile() == null) {
      String path = myParameters.getViewsPath();
      // When the views path is unknown, the message names "views.py" instead.
      String msg = DjangoBundle.message("no-view", path != null ? path : "views.py");
      Messages.showErrorDialog(msg, getTitle());
      return;
    }
    CreateTemplateDialog dialog = new CreateTemplateDialog(project, element);
    dialog.setTitle(DjangoBundle.message("django-create-view-method"));
    // The suggested name comes from the method name, so a method "index" suggests "index.html".
    dialog.setTemplateName(myParameters.getMethodName() + ".html");
    dialog.show();
    // Cancelling the dialog ends the fix with nothing changed.
    if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) return;
    final DjangoTemplateFileFactory templateFileFactory = dialog.getTemplateFileFactory();
    // The template name is validated only when the user chose to create a template.
    if (dialog.isCreateTemplate() && !templateFileFactory.isValid(dialog.getTemplateName())) {
      Messages.showErrorDialog(DjangoBundle.message("template-name-error"), getTitle());
      return;
    }
    final PsiDirectory folder = dialog.getTemplatesFolder();
    final String templateName = dialog.getTemplateName();
    try {
      ApplicationManager.getApplication().runWriteAction(() -> create(project, templateFileFactory, folder, templateName));
    } catch (Exception ex) {
      LOG.info(ex);
      showError(ex.getMessage());
    }
  }

  private void showError(String msg) {
    Messages.showErrorDialog(msg, getTitle());
  }

  private String getTitle() {
    String name = myParameters.getMethodName();
    // A null method name yields an empty argument in the title rather than "null".
    return DjangoBundle.message("create-view", name != null ? name : "");
  }

  public void create(@NotNull final Project project,
                     @NotNull final DjangoTemplateFileFactory templateFileFactory,
                     @Nullable PsiDirectory templateFolder,
                     @Nullable String templateName) {

    new WriteCommandAction.Simple(project, "Create view method", myParameters.getViewsFile()) {
      @Override
      protected void run() throws Throwable {
        PsiFile templateFile = null;
        // A template file is created only when both folder and name are given.
        if (templateFolder != null && templateName != null) {
          templateFile = templateFileFactory.createTemplate(templateFolder, templateName);
        }
        // The new function returns the template only if the file was actually created. Otherwise
        // it gets no return statement.
        PyFunction viewMethod = createViewMethod(templateFile != null ? templateName : null);
        // The lookup offset is one character into the first "render_to_response" in the function
        // text. If the text lacks it, indexOf gives -1, so the offset is 0, the function's start.
        final PsiReference renderToResponseRef = viewMethod.findReferenceAt(viewMethod.getText().indexOf("render_to_response") + 1);
        // The import is added only for a reference that exists but does not resolve, so an
        // existing import is not duplicated.
        if (renderToResponseRef != null && renderToResponseRef.resolve() == null) {
          AddImportHelper
            .addFromImportStatement(viewMethod.getContainingFile(), "django.shortcuts", "render_to_response", null, AddImportHelper.ImportPriority.THIRD_PARTY,
                                    null);
        }
        // A name was requested but no file came back, so the user is told the template was
        // skipped.
        if (templateName != null && templateFile == null) {
          Messages.showInfoMessage(DjangoBundle.message("skip-template-create"), getTitle());
        }

        viewMethod.navigate(true);
      }

      @Override
      protected UndoConfirmationPolicy getUndoConfirmationPolicy() {
        // Undoing this command asks the user for confirmation first.
        return UndoConfirmationPolicy.REQUEST_CONFIRMATION;
      }
    }.execute();
  }

  private PyFunction createViewMethod(String templateName) {
    PyFile views = myParameters.getViewsFile();
    String methodName = myParameters.getMethodName();
    // An existing top-level function with the same name is returned unchanged, so no template body
    // is added to it.
    PyFunction function = views.findTopLevelFunction(methodName);

    if (function == null) {
      PyFunctionBuilder pyFunctionBuilder = getFunctionText(templateName);
      function = pyFunctionBuilder.addFunction(views, LanguageLevel.getDefault());
    }
    return function;
  }

  private PyFunctionBuilder getFunctionText(@Nullable String templateName) {
    String methodName = myParameters.getMethodName();
    PyFunctionBuilder builder = new PyFunctionBuilder(methodName, myParameters.getViewsFile());
    // "request" always comes first, followed by the view parameters in order. For example,
    // parameters ["id"] and template "index.html" give def index(request, id): return
    // render_to_response('index.html').
    builder.parameter("request");
    for (String p : myParameters.getParameters()) {
      builder.parameter(p);
    }
    if (templateName != null)
      builder.statement("return render_to_response('" + templateName + "')");
    return builder;
  }
}
