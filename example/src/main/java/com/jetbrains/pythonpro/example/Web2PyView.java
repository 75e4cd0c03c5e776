/*
 * Runs the web2py support's registered extensions (annotators, references, line markers, typed
 * handlers, brace matcher, formatter, refactoring listeners, tree-structure providers and the
 * project generator) against a project's files and prints what each produces. show gives the
 * project a Python interpreter if it has none, then dispatches on the first argument to one
 * action, which reads its own further arguments. The helpers file, elements and where are shared
 * by the actions: file turns a project-relative path into PSI or exits, elements lists a file and
 * all its descendants, and where prints a file:line:column position. rename and newProject open
 * further projects and give them this project's interpreter, so that interpreter must already be
 * set, which show ensures first.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.psi.PsiDirectory;
import com.intellij.formatting.Block;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlock;
import com.intellij.formatting.templateLanguages.TemplateLanguageFormattingModelBuilder;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.lang.BracePair;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.jetbrains.python.newProject.PyNewProjectSettings;
import com.jetbrains.python.newProject.PythonProjectGenerator;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.python.sdk.PythonSdkType;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.formatter.PyWhiteSpaceFormattingStrategy;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * {@code web2py <what> ...}: what the web2py support shows in a project holding a web2py copy and its apps:
 * <ul>
 *   <li>{@code annotate <path>}: the registered annotators' messages in a file;</li>
 *   <li>{@code references <path>}: every reference in a file and what it resolves to;</li>
 *   <li>{@code markers <path>}: the gutter marks the registered line-marker providers put in a file, and where they lead;</li>
 *   <li>{@code type <path> <line>:<column> <char>}: the character typed at the caret through the registered typed
 *   handlers: the line after, with the caret as '|';</li>
 *   <li>{@code braces <path>}: the brace pairs the registered brace matcher pairs in a file's tokens;</li>
 *   <li>{@code format <path>}: the formatting blocks the registered formatter builds for a file, with their indents;</li>
 *   <li>{@code rename <controller path> <function> <new name>}: renames a controller function in a copy of the project
 *   folder, through the registered refactoring listeners: the views of the controller before and after;</li>
 *   <li>{@code tree [depth]}: the project view of the project folder as the registered tree-structure providers change
 *   it;</li>
 *   <li>{@code new <local web2py folder> <app name>}: the registered Web2Py project generator: its settings panel (in a
 *   window) filled in, its validation, then the project it makes in a new folder from the local web2py copy (a folder
 *   of the project).</li>
 * </ul>
 */
final class Web2PyView {
  private Web2PyView() {
  }

  /**
   * Reads args.get(0) as the action; with no arguments this throws, and any action missing its own
   * later arguments throws the same way.
   */
  static void show(Project project, List<String> args) throws Exception {
    // a web2py project has a Python interpreter; with it the project's files form its module
    if (ProjectRootManager.getInstance(project).getProjectSdk() == null) {
      // Only a project without an interpreter gets this default; one already set is kept.
      ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    }
    switch (args.get(0)) {
      case "annotate" -> annotate(file(project, args.get(1)));
      case "references" -> references(file(project, args.get(1)));
      case "markers" -> markers(file(project, args.get(1)));
      // Only the first character of the fourth argument is typed; an empty argument throws.
      case "type" -> type(project, Caret.of(project, args.get(1), args.get(2)), args.get(3).charAt(0));
      case "braces" -> braces(project, file(project, args.get(1)));
      case "format" -> format(file(project, args.get(1)));
      case "rename" -> rename(project, args.get(1), args.get(2), args.get(3));
      // Depth defaults to 2, the base folder and its children; a non-numeric depth throws
      // NumberFormatException.
      case "tree" -> tree(project, args.size() > 1 ? Integer.parseInt(args.get(1)) : 2);
      case "new" -> newProject(project, args.get(1), args.get(2));
      default -> {
        System.err.println("unknown: web2py " + args.get(0));
        // Exit status 2 for an unknown action, distinct from the status 1 that file uses for a
        // missing path.
        System.exit(2);
      }
    }
  }

  /**
   * Resolves the path against the project's base folder; a path that names nothing prints an error
   * and ends the process with status 1, so callers never receive a missing file.
   */
  static PsiFile file(Project project, String path) {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(path);
    if (file == null) {
      System.err.println("no such file: " + path);
      System.exit(1);
    }
    return PsiManager.getInstance(project).findFile(file);
  }

  /**
   * The file itself is listed first and then every descendant at any depth, so annotators,
   * reference lookups and marker providers also see the root element, not only its children.
   */
  private static List<PsiElement> elements(PsiFile file) {
    List<PsiElement> elements = new ArrayList<>();
    elements.add(file);
    elements.addAll(PsiTreeUtil.findChildrenOfType(file, PsiElement.class));
    return elements;
  }

  private static String where(PsiElement element) {
    String text = element.getContainingFile().getText();
    int offset = element.getTextRange().getStartOffset();
    int line = (int)text.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
    return element.getContainingFile().getName() + ":" + line + ":" + (offset - text.lastIndexOf('\n', offset - 1));
  }

  static void annotate(PsiFile file) {
    // One holder collects the annotations of every annotator on every element, so the printed list
    // is the union in call order.
    AnnotationHolder holder = new AnnotationHolder();
    // Only annotators registered for the file's own language are run.
    List<Annotator> annotators = new LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(file.getLanguage());
    for (PsiElement element : elements(file)) {
      for (Annotator annotator : annotators) {
        annotator.annotate(element, holder);
      }
    }
    List<Annotation> annotations = holder.getAnnotations();
    System.out.println(annotations.size() + " annotation(s) from " + annotators.size() + " annotator(s) of " + file.getLanguage().getID());
    for (Annotation a : annotations) {
      // Offsets are raw character offsets in the file, not line:column positions.
      System.out.println("  " + a.getSeverity() + " " + a.getStartOffset() + "-" + a.getEndOffset() + ": " + a.getMessage());
    }
  }

  static void references(PsiFile file) {
    for (PsiElement element : elements(file)) {
      for (PsiReference reference : element.getReferences()) {
        // A reference that resolves to nothing prints "nothing".
        PsiElement target = reference.resolve();
        // Files and folders are printed by name rather than through where, which needs a text
        // position inside a file.
        System.out.println("  '" + reference.getCanonicalText() + "' at " + where(element) + " -> "
                           + (target == null ? "nothing" : target instanceof PsiFile ? "file " + ((PsiFile)target).getName()
                                                         : target instanceof PsiDirectory ? "folder " + ((PsiDirectory)target).getName()
                                                                                      : target + " at " + where(target)));
      }
    }
  }

  static void markers(PsiFile file) {
    // A file can have several languages in its view provider, such as a template language and the
    // language it embeds; each gets its own providers and its own PSI root.
    for (Language language : file.getViewProvider().getLanguages()) {
      List<Object> providers = new LanguageExtension<>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(language);
      PsiFile root = file.getViewProvider().getPsi(language);
      // A language without a PSI root in this view provider is skipped.
      if (root == null) continue;
      List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
      // Related-item providers add to markers, which are printed only after every provider of the
      // language has run; other providers print their marks at once through lineMarkers, so their
      // output comes first.
      for (Object provider : providers) {
        if (provider instanceof RelatedItemLineMarkerProvider related) related.collectNavigationMarkers(elements(root), markers, false);
        else lineMarkers((LineMarkerProvider)provider, elements(root));
      }
      for (RelatedItemLineMarkerInfo<?> marker : markers) {
        System.out.println("  marker at " + where(marker.getElement()) + " '" + marker.getLineMarkerTooltip() + "':");
        // Each mark's goto targets are printed with their group; a file target is printed by its
        // full path.
        for (GotoRelatedItem item : marker.createGotoRelatedItems()) {
          PsiElement target = item.getElement();
          System.out.println("    " + item.getGroup() + ": " + (target instanceof PsiFile ? ((PsiFile)target).getVirtualFile().getPath()
                                                                                         : target + " at " + where(target)));
        }
      }
    }
  }

  /**
   * The marks of a line-marker provider (fast and slow passes); a click lists the definitions of the marked element,
   * or, where there are none, runs the mark's navigation handler (its popup prints the targets).
   */
  @SuppressWarnings("unchecked")
  private static void lineMarkers(LineMarkerProvider provider, List<PsiElement> elements) {
    List<LineMarkerInfo<?>> markers = new ArrayList<>();
    for (PsiElement element : elements) {
      // Fast pass: one call per element, and elements without a mark give null and are dropped.
      LineMarkerInfo<?> marker = provider.getLineMarkerInfo(element);
      if (marker != null) markers.add(marker);
    }
    // The slow pass appends to the same list, so its marks are printed after the fast ones.
    provider.collectSlowLineMarkers(elements, markers);
    for (LineMarkerInfo<?> marker : markers) {
      System.out.println("  marker at " + where(marker.getElement()) + " '" + marker.getLineMarkerTooltip() + "':");
      // The definition search starts from the parent of the marked element, not from the element
      // itself.
      Collection<PsiElement> targets = DefinitionsScopedSearch.search(marker.getElement().getParent()).findAll();
      for (PsiElement target : targets) {
        System.out.println("    " + target.getContainingFile().getVirtualFile().getPath() + " at " + where(target));
      }
      // The navigation handler runs only when the search finds no definitions and the mark has a
      // handler; it gets no mouse event.
      if (targets.isEmpty() && marker.getNavigationHandler() != null) {
        ((LineMarkerInfo<PsiElement>)marker).getNavigationHandler().navigate(null, marker.getElement());
      }
    }
  }

  /** An editor over a document with a caret, as far as typing needs one. */
  private static final class TypingEditor implements Editor, CaretModel {
    private final Document myDocument;
    /**
     * The caret position, the only state besides the document; nothing keeps it inside the
     * document's length.
     */
    private int myOffset;

    TypingEditor(String text, int offset) {
      myDocument = new DocumentImpl(text);
      myOffset = offset;
    }

    @Override public Document getDocument() { return myDocument; }

    /**
     * Returns the editor itself, so a handler that moves the caret changes the same offset that
     * type reads afterwards.
     */
    @Override public CaretModel getCaretModel() { return this; }

    @Override public int getOffset() { return myOffset; }

    @Override public void moveToOffset(int offset) { myOffset = offset; }
  }

  /**
   * Types one character once through the registered typed handlers and returns the caret's line
   * with '|' at the caret. Unlike TypedView.type, the file is not reparsed before or after the
   * character goes in.
   */
  static String type(Project project, Caret caret, char c) {
    PsiFile file = caret.file;
    TypingEditor editor = new TypingEditor(file.getText(), caret.offset);
    List<TypedHandlerDelegate> handlers = ExtensionPointName.<TypedHandlerDelegate>create("com.intellij.typedHandler").getExtensionList();
    boolean typed = false;
    // Every handler's beforeCharTyped is called even after one has returned STOP; any STOP skips
    // the insertion and all charTyped calls.
    for (TypedHandlerDelegate handler : handlers) {
      if (handler.beforeCharTyped(c, project, editor, file, file.getFileType()) == TypedHandlerDelegate.Result.STOP) typed = true;
    }
    if (!typed) {
      // The character goes in at the caret and the caret moves just past it, as a plain keystroke
      // would.
      editor.getDocument().insertString(editor.getOffset(), String.valueOf(c));
      editor.moveToOffset(editor.getOffset() + 1);
      // the file's PSI is not yet committed after typing: the handlers see it as it was before
      for (TypedHandlerDelegate handler : handlers) {
        // After insertion, the handlers are told in order until the first one that returns STOP.
        if (handler.charTyped(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) break;
      }
    }
    String text = editor.getDocument().getText();
    // For text "a\nbc\nd" with the caret at 3 (between b and c): start is the newline at 1 plus
    // one, 2; end is the next newline, at 4; the line printed is "b|c". With no newline after the
    // caret, end is -1 and the line runs to the end of the text.
    int start = text.lastIndexOf('\n', editor.getOffset() - 1) + 1;
    int end = text.indexOf('\n', editor.getOffset());
    String line = text.substring(start, editor.getOffset()) + "|" + text.substring(editor.getOffset(), end < 0 ? text.length() : end);
    System.out.println("after typing '" + c + "': " + line);
    return line;
  }

  static void braces(Project project, PsiFile file) {
    // Only one brace matcher, the one registered for the file's language, is used.
    PairedBraceMatcher matcher = new LanguageExtension<PairedBraceMatcher>("com.intellij.lang.braceMatcher").forLanguage(file.getLanguage());
    if (matcher == null) {
      System.out.println("no brace matcher for " + file.getLanguage().getID());
      return;
    }
    // Braces are found in the highlighting lexer's tokens, not in the PSI tree.
    Lexer lexer = SyntaxHighlighterFactory.getSyntaxHighlighter(file.getLanguage(), project, file.getVirtualFile()).getHighlightingLexer();
    lexer.start(file.getText());
    // Each pair is scanned in its own pass over the whole text, so a brace of one kind is never
    // paired with or blocked by a brace of another.
    for (BracePair pair : matcher.getPairs()) {
      List<Integer> open = new ArrayList<>();
      for (lexer.start(file.getText()); lexer.getTokenType() != null; lexer.advance()) {
        // Left-brace offsets form a stack; a right brace takes the nearest unmatched left one.
        if (lexer.getTokenType() == pair.getLeftBraceType()) open.add(lexer.getTokenStart());
        else if (lexer.getTokenType() == pair.getRightBraceType() && !open.isEmpty()) {
          // For "(a(b))" the opens are 0 and 2; the ')' at 4 pairs with 2 and the ')' at 5 with 0.
          int left = open.remove(open.size() - 1);
          System.out.println("  " + pair.getLeftBraceType() + " at " + left + " (construct from " + matcher.getCodeConstructStart(file, left)
                             + ") matches " + pair.getRightBraceType() + " at " + lexer.getTokenStart());
        }
      }
    }
  }

  static void format(PsiFile file) {
    // Files outside the web2py template language are reported and not formatted.
    if (!isView(file)) return;
    TemplateLanguageFormattingModelBuilder builder =
      (TemplateLanguageFormattingModelBuilder)new LanguageExtension<Object>("com.intellij.lang.formatter").forLanguage(file.getLanguage());
    // Blocks are printed from the root down with a default code style.
    printBlock(builder.createModel(file, new CodeStyleSettings()), "  ");
    for (PyWhiteSpaceFormattingStrategy strategy :
      ExtensionPointName.<PyWhiteSpaceFormattingStrategy>create("com.intellij.whiteSpaceFormattingStrategy").getExtensionList()) {
      // Counts leaves, meaning elements with no children, that have non-empty text and that the
      // strategy reports as whitespace only.
      long blank = PsiTreeUtil.findChildrenOfType(file, PsiElement.class).stream().filter(e -> e.getFirstChild() == null)
        .filter(e -> !e.getText().isEmpty() && strategy.containsWhitespacesOnly(e.getNode())).count();
      System.out.println("  leaves the formatter may treat as whitespace (" + strategy.getClass().getSimpleName() + "): " + blank);
    }
  }

  /** Whether the file is in the web2py template language (a *.web2py view); says so when not. */
  private static boolean isView(PsiFile file) {
    // The language ID must equal "Web2Py" exactly.
    if ("Web2Py".equals(file.getLanguage().getID())) return true;
    System.out.println("not a web2py view (*.web2py): " + file.getName() + " is " + file.getFileType().getName());
    return false;
  }

  private static void printBlock(TemplateLanguageBlock block, String indent) {
    // Newlines are escaped so each block prints on one line, and text past 40 characters is cut
    // and ends with "...".
    String text = block.getNode().getText().replace("\n", "\\n");
    System.out.println(indent + block.getTextRange() + " " + block.getIndent() + " "
                       + (text.length() > 40 ? text.substring(0, 40) + "..." : text));
    // Every sub-block must be a TemplateLanguageBlock for the recursion; each level indents two
    // more spaces.
    for (Block child : block.getSubBlocks()) printBlock((TemplateLanguageBlock)child, indent + "  ");
  }

  /** Renames the function in a copy of the project folder (the function's file as the rename leaves it). */
  static void rename(Project project, String controllerPath, String function, String newName) throws Exception {
    Path copy = Files.createTempDirectory("web2py-rename");
    Path base = project.getBaseDir().toNioPath();
    // Files.walk yields a folder before its contents, so each folder is created before anything is
    // copied into it; the base folder itself maps to the copy's root, which already exists.
    try (Stream<Path> paths = Files.walk(base)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        Path target = copy.resolve(base.relativize(path).toString());
        if (Files.isDirectory(path)) Files.createDirectories(target);
        else Files.copy(path, target);
      }
    }
    // The copy is opened as its own project with this project's interpreter, so the rename never
    // touches the original folder.
    Project copied = ProjectManager.getInstance().loadAndOpenProject(copy.toString());
    ProjectRootManager.getInstance(copied).setProjectSdk(ProjectRootManager.getInstance(project).getProjectSdk());
    PyFile controller = (PyFile)file(copied, controllerPath);
    PyFunction old = controller.findTopLevelFunction(function);
    List<RefactoringElementListener> listeners = new ArrayList<>();
    for (RefactoringElementListenerProvider provider :
      ExtensionPointName.<RefactoringElementListenerProvider>create("com.intellij.refactoring.elementListenerProvider").getExtensionList()) {
      // Listeners are asked for with the function as it is before the rename; providers that do
      // not care return null, which is dropped.
      RefactoringElementListener listener = provider.getListener(old);
      if (listener != null) listeners.add(listener);
    }
    // The views folder sits beside the controller's folder and is named after the controller
    // without ".py": "applications/app/controllers/default.py" gives
    // "applications/app/views/default".
    Path views = copy.resolve(controllerPath).getParent().getParent().resolve("views")
      .resolve(controller.getName().replace(".py", ""));
    System.out.println("views before: " + list(views) + "; listeners: " + listeners.size());
    // The rename is a text edit: every occurrence of "def <function>(" in the controller becomes
    // "def <new name>(", not only the top-level definition.
    String text = controller.getText().replace("def " + function + "(", "def " + newName + "(");
    PsiFileImpl renamed = (PsiFileImpl)PsiFileFactory.getInstance(copied).createFileFromText(controller.getName(), controller.getFileType(), text);
    // The new file is linked to the controller as its original, and each listener is then told
    // about the function under its new name.
    renamed.setOriginalFile(controller);
    for (RefactoringElementListener listener : listeners) listener.elementRenamed(((PyFile)renamed).findTopLevelFunction(newName));
    System.out.println("views after renaming " + function + " to " + newName + ": " + list(views));
  }

  private static List<String> list(Path folder) throws Exception {
    // Names are sorted so the before and after lists compare line by line; a missing views folder
    // makes Files.list throw.
    try (Stream<Path> files = Files.list(folder)) {
      return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
    }
  }

  static void tree(Project project, int depth) {
    List<TreeStructureProvider> providers = new ArrayList<>();
    for (ExtensionComponentAdapter<TreeStructureProvider> registration :
      ExtensionPointName.<TreeStructureProvider>create("com.intellij.treeStructureProvider").getRegistrations()) {
      // Each registered provider is instantiated for this project, in registration order.
      providers.add(registration.createInstance(project));
    }
    PsiDirectory base = PsiManager.getInstance(project).findDirectory(project.getBaseDir());
    AbstractTreeNode<?> root = new PsiDirectoryNode(project, base, ViewSettings.DEFAULT);
    // The base folder is the only top-level node; with depth 1 only it is printed, as the
    // providers change it.
    printNodes(providers, root, List.of(new PsiDirectoryNode(project, base, ViewSettings.DEFAULT)), "  ", depth);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void printNodes(List<TreeStructureProvider> providers, AbstractTreeNode<?> parent, Collection<? extends AbstractTreeNode> nodes,
                                 String indent, int depth) {
    // Copied into a mutable list before the providers run, each provider receiving the previous
    // one's result.
    Collection<AbstractTreeNode> children = new ArrayList<>(nodes);
    for (TreeStructureProvider provider : providers) children = provider.modify(parent, children, ViewSettings.DEFAULT);
    for (AbstractTreeNode<?> child : children) {
      System.out.println(indent + child.getPresentation().getPresentableText() + "  (" + child.getClass().getSimpleName() + ")");
      // Recursion stops when depth reaches 1; each level prints the children again after every
      // provider has changed them.
      if (depth > 1) printNodes(providers, child, child.getChildren(), indent + "  ", depth - 1);
    }
  }

  @SuppressWarnings("unchecked")
  static void newProject(Project project, String web2pyFolder, String appName) throws Exception {
    PythonProjectGenerator<PyNewProjectSettings> generator = null;
    // Directory project generators are filtered by name "Web2Py"; where several match, the last
    // one wins.
    for (Object candidate : ExtensionPointName.create("com.intellij.directoryProjectGenerator").getExtensionList()) {
      if (candidate instanceof PythonProjectGenerator && "Web2Py".equals(((PythonProjectGenerator<?>)candidate).getName())) {
        generator = (PythonProjectGenerator<PyNewProjectSettings>)candidate;
      }
    }
    // The new project goes in a folder named mysite inside a fresh temporary folder.
    Path base = Files.createTempDirectory("web2py-new").resolve("mysite");
    Files.createDirectories(base);
    JComponent panel = generator.getSettingsPanel(base.toFile());
    for (Component c : components(panel)) {
      // Every check box is ticked and every browse field gets the web2py folder resolved against
      // this project's base folder.
      if (c instanceof JCheckBox) ((JCheckBox)c).setSelected(true);
      else if (c instanceof TextFieldWithBrowseButton) ((TextFieldWithBrowseButton)c).setText(project.getBaseDir().toNioPath().resolve(web2pyFolder).toString());
      else if (c instanceof JTextField && !(c.getParent() instanceof TextFieldWithBrowseButton)) ((JTextField)c).setText(appName);
    }
    Screens.show(generator.getName() + " project settings", panel);
    // validate(String) is looked up by name at run time and called with the new folder's path.
    ValidationResult validation = (ValidationResult)generator.getClass().getMethod("validate", String.class).invoke(generator, base.toString());
    System.out.println("validation: " + (validation.isOk() ? "OK" : validation.getErrorMessage()));
    // On failed validation nothing is generated.
    if (!validation.isOk()) return;
    Project created = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    ProjectRootManager.getInstance(created).setProjectSdk(ProjectRootManager.getInstance(project).getProjectSdk());
    // The generated project's first module is used, so the opened project must have at least one.
    Module module = ModuleManager.getInstance(created).getModules()[0];
    generator.generateProject(created, created.getBaseDir(), generator.getProjectSettings(), module);
    // Depth 2 covers the app folder, its entries and their entries; after sorting, the app
    // folder's own path is a prefix of all the others and sorts first, so skip(1) drops it.
    try (Stream<Path> files = Files.walk(base.resolve("web2py/applications/" + appName), 2)) {
      System.out.println("made " + base.relativize(base.resolve("web2py/applications/" + appName)) + ": "
                         + files.map(p -> base.relativize(p).toString()).sorted().skip(1).collect(Collectors.toList()));
    }
    // Source roots, template language and run configurations are read after generation to show
    // what the generator set up.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) System.out.println("source root: " + base.relativize(root.toNioPath()));
    System.out.println("template language: " + TemplatesService.getInstance(module).getTemplateLanguage());
    for (PythonRunConfiguration configuration : PyRunConfigurationFactory.getInstance().getConfigurations()) {
      System.out.println("run configuration '" + configuration.getName() + "': " + base.relativize(Path.of(configuration.getScriptName()))
                         + " in " + base.relativize(Path.of(configuration.getWorkingDirectory())));
    }
  }

  /**
   * Pre-order: the component, then each child's subtree in container order.
   */
  private static List<Component> components(Component root) {
    List<Component> result = new ArrayList<>();
    result.add(root);
    if (root instanceof Container) for (Component child : ((Container)root).getComponents()) result.addAll(components(child));
    return result;
  }
}
