/*
 * Expands one live template outside the editor's template engine, then prints each stage. show
 * sets the project SDK and reads the caret, collects every registered context type that holds at
 * the caret offset, and takes the letters and digits from there as the abbreviation. find scans
 * the XML of the registered and provider-given template sets for that name in one of those
 * contexts. show then fills each variable from its macro or default value, deletes the
 * abbreviation and runs the preprocessors. Finally it re-places the caret after any text the
 * preprocessors removed and prints the caret's line with the template inserted.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider;
import com.intellij.codeInsight.template.impl.TemplatePreprocessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.sdk.PythonSdkType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@code live-template <path> <line>:<column> [interpreter]}: the live template whose abbreviation starts at the caret
 * expanded as the editor does (the project gets the interpreter, default /usr/bin/python3, whose Django gives the
 * tag libraries and the views' render calls): the registered contexts that hold there, the template of the registered sets (and of the sets the
 * registered providers give) for them, each
 * variable's macro with its result and variants, the registered preprocessors run after the abbreviation is taken
 * out, and the line with the template put in (variables by their results, the caret as '|').
 */
final class LiveTemplateView {
  private LiveTemplateView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    // The SDK is replaced on every call, not only when the project lacks one; the third argument
    // overrides the default interpreter path.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), args.size() > 2 ? args.get(2) : "/usr/bin/python3", null));
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    PsiFile file = caret.file;
    List<String> contexts = new ArrayList<>();
    List<TemplateContextType> contextTypes = new ArrayList<>();
    for (TemplateContextType type : ExtensionPointName.<TemplateContextType>create("com.intellij.liveTemplateContext").getExtensionList()) {
      // Context ids go to find, which matches them against the sets' option names; the types
      // themselves are kept for the macros' acceptability check below.
      if (!type.isInContext(file, caret.offset)) continue;
      contexts.add(type.getContextId());
      contextTypes.add(type);
      System.out.println("context: " + type.getContextId() + " (" + type.getPresentableName() + ")");
    }
    String text = file.getText();
    int end = caret.offset;
    while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) end++;
    String abbreviation = text.substring(caret.offset, end);
    Element template = find(abbreviation, contexts);
    if (template == null) {
      System.out.println("no live template '" + abbreviation + "' in these contexts");
      return;
    }
    String value = template.getAttribute("value");
    System.out.println("template " + abbreviation + ": " + value);
    Document document = FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
    Editor editor = new EditorImpl(document, caret.offset);
    NodeList variables = template.getElementsByTagName("variable");
    for (int i = 0; i < variables.getLength(); i++) {
      Element variable = (Element)variables.item(i);
      String expression = variable.getAttribute("expression");
      // The quotes are stripped from the default value, so a variable with no usable macro is
      // filled with the literal text: a default of "name" gives name.
      String result = variable.getAttribute("defaultValue").replace("\"", "");
      // The macro name is the expression's text before its first '('; arguments inside the
      // parentheses are ignored, and an empty expression leaves only the default.
      Macro macro = expression.isEmpty() ? null : macro(expression.substring(0, expression.indexOf('(')));
      // A macro runs only if it is acceptable in at least one context found at the caret;
      // otherwise the variable keeps its stripped default.
      if (macro != null && contextTypes.stream().anyMatch(macro::isAcceptableInContext)) {
        ExpressionContext context = new ExpressionContext() {
          @Override public Project getProject() { return project; }

          @Override public Editor getEditor() { return editor; }

          @Override public int getStartOffset() { return caret.offset; }
        };
        // The macro is evaluated with no arguments, in a context that reports the caret offset as
        // the template's start.
        Result calculated = macro.calculateResult(new Expression[0], context);
        LookupElement[] items = macro.calculateLookupItems(new Expression[0], context);
        // A null result falls back to the macro's own default value rather than the template's.
        result = calculated == null ? macro.getDefaultValue() : calculated.toString();
        System.out.println("  " + variable.getAttribute("name") + " = " + macro.getName() + "(): " + result + ", variants " +
                           (items == null ? "[]" : Arrays.stream(items).map(LookupElement::getLookupString).sorted().toList()));
      }
      // Every occurrence of $name$ is replaced, but $END$ is never a variable here, so it survives
      // until the expanded text is built.
      value = value.replace("$" + variable.getAttribute("name") + "$", result);
    }
    // The abbreviation is removed first, as in the editor, so the preprocessors see the document
    // without it; before records that state for the comparison below.
    document.deleteString(caret.offset, end);
    String before = document.getText();
    for (TemplatePreprocessor preprocessor : ExtensionPointName.<TemplatePreprocessor>create("com.intellij.liveTemplatePreprocessor").getExtensionList()) {
      // Each preprocessor gets the filled-in text and the raw template text, and may edit the
      // document through the editor.
      preprocessor.preprocessTemplate(editor, file, caret.offset, value, template.getAttribute("value"));
    }
    // The caret follows the text the preprocessors took out: where it stood inside that text, it goes to its start.
    String after = document.getText();
    int same = 0;
    while (same < after.length() && after.charAt(same) == before.charAt(same)) same++;
    int sameEnd = 0;
    while (sameEnd < after.length() - same && after.charAt(after.length() - 1 - sameEnd) == before.charAt(before.length() - 1 - sameEnd)) sameEnd++;
    // For example, "abcXYdef" becoming "abcdef" gives same 3 and sameEnd 3, so the removed span is
    // [3,5). A caret at 2 stays at 2, a caret at 6 moves left by 2 to 4, and a caret at 4 goes to
    // 3.
    int offset = caret.offset <= same ? caret.offset
                 : caret.offset >= before.length() - sameEnd ? caret.offset - (before.length() - after.length()) : same;
    String expanded = after.substring(0, offset) + value.replace("$END$", "|") + after.substring(offset);
    // With no earlier newline, lastIndexOf returns -1, so the line starts at 0.
    int lineStart = expanded.lastIndexOf('\n', offset - 1) + 1;
    // Replacing $END$ with '|' shortens the inserted text by 4, so the search starts at its last
    // character. With "x$END$", the inserted "x|" spans offset and offset+1, and 6-5 gives
    // offset+1.
    int lineEnd = expanded.indexOf('\n', offset + value.length() - 5);
    System.out.println("expanded: " + expanded.substring(lineStart, lineEnd < 0 ? expanded.length() : lineEnd));
  }

  /**
   * Returns the first registered macro with exactly that name, or null, which leaves the variable
   * at its default.
   */
  private static Macro macro(String name) {
    for (Macro macro : ExtensionPointName.<Macro>create("com.intellij.liveTemplateMacro").getExtensionList()) {
      if (macro.getName().equals(name)) return macro;
    }
    return null;
  }

  /**
   * Opens the sets from the defaultLiveTemplates registrations first, with each path resolved
   * against this class, then each provider's files with ".xml" appended. The first template whose
   * name equals the abbreviation and that has an option naming one of the contexts wins, so
   * registrations take precedence over providers.
   */
  private static Element find(String abbreviation, List<String> contexts) throws Exception {
    List<InputStream> sets = new ArrayList<>();
    for (ExtensionComponentAdapter<Object> set : ExtensionPointName.create("com.intellij.defaultLiveTemplates").getRegistrations()) {
      sets.add(LiveTemplateView.class.getResourceAsStream(set.getAttribute("file")));
    }
    for (DefaultLiveTemplatesProvider provider : DefaultLiveTemplatesProvider.EP_NAME.getExtensionList()) {
      for (String file : provider.getDefaultLiveTemplateFiles()) sets.add(provider.getClass().getResourceAsStream(file + ".xml"));
    }
    for (InputStream set : sets) {
      try (InputStream in = set) {
        NodeList templates = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("template");
        for (int i = 0; i < templates.getLength(); i++) {
          Element template = (Element)templates.item(i);
          NodeList options = template.getElementsByTagName("option");
          for (int j = 0; j < options.getLength(); j++) {
            String context = ((Element)options.item(j)).getAttribute("name");
            if (template.getAttribute("name").equals(abbreviation) && contexts.contains(context)) return template;
          }
        }
      }
    }
    return null;
  }
}
