package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.modcommand.ActionContext;
import com.intellij.modcommand.ModChooseAction;
import com.intellij.modcommand.ModCommand;
import com.intellij.modcommand.ModCommandAction;
import com.intellij.modcommand.ModDisplayMessage;
import com.intellij.modcommand.ModPsiUpdater;
import com.intellij.modcommand.Presentation;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * {@code django-insight <members|complete|references|intention|injected|type> <path> <line>:<column> [interpreter]}: Django code insight in
 * the Python files of a Django project folder (e.g. example/project/django_site). The project gets the interpreter
 * (default /usr/bin/python3, whose Debian python3-django gives the Django sources the names resolve to); its module has
 * the Django facet and template folder found on opening. Then {@code members}: the members the registered class-members providers add
 * to the class named at the caret (its instances, then the class itself); {@code complete}: as the {@code complete}
 * command; {@code references}: the references the registered reference contributors give the string at the caret (in
 * each tree of the file), and what they resolve to; {@code intention}: the registered intention actions available at the caret, each run
 * in turn, then the text of the files they changed, saved to disk (run it on a copy); {@code injected}: the languages the registered injectors put into the string at the
 * caret (each injector, the language and the injected text); {@code type}: as the {@code type} command.
 */
final class DjangoInsightView {
  private static final ExtensionPointName<PyClassMembersProviderBase> MEMBERS = ExtensionPointName.create("Pythonid.pyClassMembersProvider");

  private DjangoInsightView() {
  }

  static void show(Project project, List<String> args) {
    // The arguments are the command, the path, line:column and an optional interpreter at index 3.
    String interpreter = args.size() > 3 ? args.get(3) : "/usr/bin/python3";
    DjangoServerView.djangoModule(project, interpreter);

    Caret caret = Caret.of(project, args.get(1), args.get(2));
    switch (args.get(0)) {
      case "members" -> members(caret);
      case "complete" -> CompletionView.complete(project, caret.file, caret.offset)
        .forEach(item -> System.out.println("  " + item.getLookupString()));
      case "references" -> references(caret.file, caret.offset);
      case "intention" -> intention(project, caret);
      case "injected" -> injected(caret.file, caret.offset);
      // The type command gets only the path and the position, not the interpreter.
      case "type" -> TypeView.show(project, args.subList(1, 3));
      default -> System.err.println("unknown: " + args.get(0));
    }
  }

  private static void members(Caret caret) {
    PsiElement element = caret.file.findElementAt(caret.offset);
    PsiElement parent = element == null ? null : element.getParent();
    // With the caret on a name, the leaf's parent is either a reference, which is resolved to what
    // it names, or the element that declares the name. An example of the second is a class with
    // its name under the caret.
    PsiElement target = parent instanceof PyReferenceExpression ? parent.getReference().resolve() : parent;
    if (!(target instanceof PyClass pyClass)) {
      System.out.println("no class at the caret");
      return;
    }
    System.out.println("class " + pyClass.getQualifiedName());
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(pyClass.getProject());
    for (PyClassMembersProviderBase provider : MEMBERS.getExtensionList()) {
      // false asks for an instance of the class, true for the class object itself, in that order.
      for (boolean definition : new boolean[]{false, true}) {
        List<String> names = provider.getMembers(new PyClassTypeImpl(pyClass, definition), caret.file, context).stream()
          .map(PyCustomMember::getName).collect(Collectors.toList());
        // A provider that adds nothing for this kind prints no line.
        if (names.isEmpty()) continue;
        System.out.println("  " + provider.getClass().getSimpleName() + (definition ? " (class): " : " (instance): ") + names);
      }
    }
  }

  /**
   * The walk stops at the first element, in any tree, that has provider references. "No
   * references" is printed only when no tree yields any.
   */
  private static void references(PsiFile file, int offset) {
    // each tree of the file (a template's and its HTML's), innermost element first
    for (PsiFile root : file.getViewProvider().getAllFiles())
    for (PsiElement element = root.findElementAt(offset); element != null && !(element instanceof PsiFile); element = element.getParent()) {
      // Only the references that contributors add through the providers registry are listed, not
      // the element's own.
      PsiReference[] references = ReferenceProvidersRegistry.getReferencesFromProviders(element);
      if (references.length == 0) continue;
      System.out.println("references of " + element.getText() + ":");
      for (PsiReference reference : references) {
        PsiElement target = reference.resolve();
        String where = target == null ? "nothing"
                                      : target instanceof PsiFile ? "file " + ((PsiFile)target).getVirtualFile().getPath()
                                                                  : target instanceof com.intellij.psi.PsiDirectory directory
                                                                    ? "folder " + directory.getVirtualFile().getPath() : target.toString();
        // The range is relative to the element, so applying it to the element's text gives the
        // referenced part.
        System.out.println("  " + reference.getClass().getSimpleName() + " '" + reference.getRangeInElement().substring(element.getText())
                           + "' -> " + where);
      }
      return;
    }
    System.out.println("no references at the caret");
  }

  private static void injected(PsiFile file, int offset) {
    // Only the innermost injection host is reported. Every injector is asked about it, even those
    // that inject nothing.
    for (PsiElement element = file.findElementAt(offset); element != null && !(element instanceof PsiFile); element = element.getParent()) {
      if (!(element instanceof PsiLanguageInjectionHost host)) continue;
      System.out.println("injected into " + element.getText() + ":");
      for (LanguageInjector injector : LanguageInjector.EXTENSION_POINT_NAME.getExtensionList()) {
        // The range is relative to the host, so it is applied to the host's text.
        injector.getLanguagesToInject(host, (language, range, prefix, suffix) -> System.out.println(
          "  " + injector.getClass().getSimpleName() + ": " + language.getID() + " '" + range.substring(host.getText()) + "'"));
      }
      return;
    }
    System.out.println("no injection host at the caret");
  }

  private static void intention(Project project, Caret caret) {
    // The editor gets a separate document made from the file's text, with the caret at the offset.
    Editor editor = new EditorImpl(new DocumentImpl(caret.file.getText()), caret.offset);
    // The caret's file comes first, so its text is printed first and without a heading.
    List<PsiFile> changed = new ArrayList<>(List.of(caret.file));
    for (Object extension : ExtensionPointName.create("com.intellij.intentionAction").getExtensionList()) {
      if (extension instanceof ModCommandAction action) {
        // The selection is empty, at the caret.
        ActionContext context = new ActionContext(project, caret.file, caret.offset, TextRange.from(caret.offset, 0), null);
        Presentation presentation = action.getPresentation(context);
        // A null presentation means the action is not available here.
        if (presentation == null) continue;
        System.out.println("intention: " + presentation.name());
        run(action.perform(context), context, changed);
        // A ModCommand action is handled here only, and is never also tried as an IntentionAction.
        continue;
      }
      if (!(extension instanceof IntentionAction action) || !action.isAvailable(project, editor, caret.file)) continue;
      System.out.println("intention: " + action.getText());
      // as the host runs it: in a command named by its text, in a write action where it asks for one
      CommandProcessor.getInstance().executeCommand(project, () -> {
        if (action.startInWriteAction()) ApplicationManager.getApplication().runWriteAction(() -> action.invoke(project, editor, caret.file));
        else action.invoke(project, editor, caret.file);
      }, action.getText(), null);
      // A live template started by the intention would wait for input. nextTab moves past it.
      TemplateState template = TemplateManagerImpl.getTemplateState(editor);
      if (template != null) {
        System.out.println("  live template started; Enter pressed");
        template.nextTab();
      }
    }
    // Files changed through their documents are added too. The check keeps a file from being
    // listed twice.
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) {
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
      if (file != null && !changed.contains(file)) changed.add(file);
    }
    for (PsiFile file : changed) {
      if (file != caret.file) System.out.println(file.getName() + ":");
      System.out.print(file.getText());
    }
    // Every unsaved document is written to disk, not only the files printed.
    FileDocumentManager.getInstance().saveAllDocuments();
  }

  /**
   * Carries out what a ModCommand action asks, as the host does: a message is shown, a choice pops up (here the first
   * action is taken), a PSI update runs (here on the elements themselves; the files it writes are kept to print).
   */
  private static void run(ModCommand command, ActionContext context, List<PsiFile> changed) {
    // Only these three kinds of command are carried out. Any other command is ignored.
    if (command instanceof ModDisplayMessage message) {
      System.out.println("  message: " + message.messageText());
    }
    else if (command instanceof ModChooseAction choose) {
      System.out.println("  " + choose.title() + " " + choose.actions().stream().map(ModCommandAction::getFamilyName).toList());
      // The first action of the choice runs, with the same context. An empty choice does nothing.
      if (!choose.actions().isEmpty()) run(choose.actions().get(0).perform(context), context, changed);
    }
    else if (command instanceof ModCommand.ModPsiUpdate update) {
      update.updater().accept(new ModPsiUpdater() {
        @Override
        public <E extends PsiElement> E getWritable(E element) {
          // A directory is wrapped so that files created through it are recorded. Other elements
          // are returned as they are, and their file is recorded once.
          if (element instanceof PsiDirectory directory) {
            @SuppressWarnings("unchecked") E writable = (E)new PsiDirectory(directory.getManager(), directory.getVirtualFile()) {
              @Override
              public PsiFile createFile(String name) {
                PsiFile file = super.createFile(name);
                changed.add(file);
                return file;
              }
            };
            return writable;
          }
          if (element != null && !changed.contains(element.getContainingFile())) changed.add(element.getContainingFile());
          return element;
        }

        @Override
        public void rename(PsiElement element, List<String> suggestedNames) {
          // Only printed. No renaming takes place.
          System.out.println("  rename started on " + (element instanceof PsiNamedElement named ? named.getName() : element));
        }
      });
    }
  }
}
