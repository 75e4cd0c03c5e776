/*
 * Quick fix that adds a missing Django view function to a known views file and can also create a
 * matching template. It first checks that the views file exists and shows a dialog. Validation and
 * dialogs run outside a write action, and the file changes then run in one undoable write command.
 * That command creates the template if requested and adds the function if it doesn't exist yet. It
 * also imports render_to_response when that name is used but doesn't resolve.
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
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.ui.CreateTemplateDialog;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.ui.DjangoTemplateFileFactory;
import com.jetbrains.python.codeInsight.imports.AddImportHelper;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.PyFunctionBuilder;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateViewQuickFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(CreateViewQuickFix.class);

  /**
   * Supplies the views file, its path, the function name and the extra parameter names used by
   * every step of the fix.
   */
  private final ViewParameters myParameters;

  public CreateViewQuickFix(ViewParameters params) {
    myParameters = params;
  }

  @NotNull
  public String getFamilyName() {
    return DjangoBundle.message("create-view-quick-fix-name");
  }

  /**
   * Returns false because applyFix shows modal dialogs, which must happen before any write action
   * starts; the write action is opened later in applyFix.
   */
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor problemDescriptor) {
    final PsiElement element = problemDescriptor.getPsiElement();

    // With no views file there is nowhere to add the function, so the fix stops with an error
    // naming the expected path, or views.py if none is known.
    if (myParameters.getViewsFile() == null) {
      final String path = myParameters.getViewsPath();
      final String msg = DjangoBundle.message("no-view", path != null ? path : "views.py");
      Messages.showErrorDialog(msg, getTitle());
      return;
    }

    final CreateTemplateDialog dialog = new CreateTemplateDialog(project, element);
    dialog.setTitle(DjangoBundle.message("django-create-view-method"));
    // Suggests a template named after the view; for a method named index the default is
    // index.html.
    dialog.setTemplateName(myParameters.getMethodName() + ".html");

    dialog.show();
    if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) {
      return;
    }

    final DjangoTemplateFileFactory templateFileFactory = dialog.getTemplateFileFactory();
    // The name is checked only when the user chose to create a template; an invalid name ends the
    // fix without changing anything.
    if (dialog.isCreateTemplate() && !templateFileFactory.isValid(dialog.getTemplateName())) {
      Messages.showErrorDialog(DjangoBundle.message("template-name-error"), getTitle());
    }
    else {
      final PsiDirectory folder = dialog.getTemplatesFolder();
      final String templateName = dialog.getTemplateName();

      try {
        // Any exception from the write step is logged and shown to the user as its message rather
        // than propagated.
        ApplicationManager.getApplication().runWriteAction(() -> create(project, templateFileFactory, folder, templateName));
      }
      catch (Exception ex) {
        LOG.info(ex);
        showError(ex.getMessage());
      }
    }
  }

  private void showError(@NlsSafe final String msg) {
    Messages.showErrorDialog(msg, getTitle());
  }

  @Nls
  private String getTitle() {
    final String name = myParameters.getMethodName();
    return DjangoBundle.message("create-view", name != null ? name : "");
  }

  public void create(@NotNull final Project project, @NotNull final DjangoTemplateFileFactory templateFileFactory,
                     @Nullable final PsiDirectory templateFolder, @Nullable final String templateName) {
    // The command is tied to the views file, and undoing it asks for confirmation.
    final WriteCommandAction.Builder action = WriteCommandAction.writeCommandAction(project, myParameters.getViewsFile());
    action.withName(DjangoBundle.message("django.create.view.quickfix")).withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION).run(() -> {
      PsiFile templateFile = null;
      // A template is created only when both a folder and a name were given.
      if (templateFolder != null && templateName != null) {
        templateFile = templateFileFactory.createTemplate(templateFolder, templateName);
      }

      // The template name is passed on only if a file was actually created, so the
      // render_to_response line is generated only for a real template.
      final PyFunction viewMethod = createViewMethod(templateFile != null ? templateName : null);
      // Looks up the reference one character into the render_to_response name; if the text lacks
      // that name, indexOf gives -1 and the lookup happens at offset 0.
      final PsiReference renderToResponseRef = viewMethod.findReferenceAt(viewMethod.getText().indexOf("render_to_response") + 1);
      // The import is added only when the name doesn't already resolve, which avoids a duplicate
      // import.
      if (renderToResponseRef != null && renderToResponseRef.resolve() == null) {
        AddImportHelper.addFromImportStatement(viewMethod.getContainingFile(), "django.shortcuts", "render_to_response", null, AddImportHelper.ImportPriority.THIRD_PARTY, null);
      }

      // A name was requested but the factory produced no file, so the user is told template
      // creation was skipped.
      if (templateName != null && templateFile == null) {
        Messages.showInfoMessage(DjangoBundle.message("skip-template-create"), getTitle());
      }
      viewMethod.navigate(true);
    });
  }

  private PyFunction createViewMethod(String templateName) {
    //noinspection ConstantConditions
    PyFile views = myParameters.getViewsFile();

    final String methodName = myParameters.getMethodName();
    // An existing top-level function with the same name is reused as is, so running the fix twice
    // never adds a second function.
    PyFunction function = views.findTopLevelFunction(methodName);

    if (function == null) {
      final PyFunctionBuilder SB = getFunctionText(templateName);
      function = SB.addFunction(views);
    }

    return function;
  }

  private PyFunctionBuilder getFunctionText(@Nullable final String templateName) {
    final String methodName = myParameters.getMethodName();
    final PyFunctionBuilder builder = new PyFunctionBuilder(methodName, myParameters.getViewsFile());
    // The generated signature is request followed by the extra parameters in order, for example
    // (request, year, month).
    builder.parameter("request");
    for (String p : myParameters.getParameters()) {
      builder.parameter(p);
    }
    if (templateName != null) {
      // The template name is placed between single quotes exactly as typed.
      builder.statement("return render_to_response('" + templateName + "')");
    }

    return builder;
  }
}
