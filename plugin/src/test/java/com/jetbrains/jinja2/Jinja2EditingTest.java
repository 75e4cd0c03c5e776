/*
 * Parses Jinja2 templates, together with a few files on disk under the project, to check editing
 * features. It checks which Emmet generator claims a Jinja2 context, what loop, macro names and
 * test names resolve to, and which macros an imported template offers as members. Test names
 * resolve to test_-prefixed functions of a jinja2/tests.py, which is either written into the
 * project or found through the interpreter. The import tests write their templates into a
 * temporary folder under the project base so that the import literal finds the sibling file.
 */
package com.jetbrains.jinja2;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.jinja2.tags.Jinja2ImportTag;
import com.jetbrains.jinja2.tags.Jinja2MacroTag;
import com.jetbrains.jinja2.tags.Jinja2TemplateType;
import com.jetbrains.jinja2.tags.Jinja2TestName;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.PyType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jinja2 editing: the Emmet generator through its registration, tests resolved to jinja2's functions, the type of
 * an imported template.
 */
class Jinja2EditingTest {
  @Test
  void emmetExpandsInJinja2Only() {
    // Offset 6 in <p>{{ x }}</p> is the x inside the expression, in both files.
    PsiFile jinja2 = HostFixture.parse("t.jinja2", "<p>{{ x }}</p>");
    PsiFile django = HostFixture.parse("t.djhtml", "<p>{{ x }}</p>");
    List<String> generators = new ArrayList<>();
    // Every registered generator is listed with its answers for both contexts, so the assert also
    // shows that exactly one generator is registered.
    for (ZenCodingGenerator generator : ExtensionPointName.<ZenCodingGenerator>create("com.intellij.xmlZenCodingGenerator").getExtensionList()) {
      generators.add(generator.getClass().getSimpleName() + " " + generator.isMyContext(jinja2.findElementAt(6), false) + " " +
                     generator.isMyContext(django.findElementAt(6), false));
    }
    assertEquals(List.of("Jinja2ZenCodingGenerator true false"), generators);
  }

  @Test
  void loopOfAForTagResolvesToTheTagThroughTheJinja2TagLibrary() {
    // The first loop is inside the for tag and the second comes after endfor.
    PsiFile file = HostFixture.parse("t.jinja2", "{% for x in xs %}{{ loop.index }}{% endfor %}{{ loop }}");
    List<String> targets = new ArrayList<>();
    for (Jinja2VariableReferenceImpl variable : PsiTreeUtil.findChildrenOfType(file, Jinja2VariableReferenceImpl.class)) {
      if (!variable.getText().equals("loop")) continue;
      PsiReference[] references = variable.getReferences();
      // A variable with no reference counts as unresolved and is reported as none.
      PsiElement target = references.length == 0 ? null : references[0].resolve();
      targets.add(target == null ? "none" : target.getClass().getSimpleName());
    }
    assertEquals(List.of("Jinja2ForTag", "none"), targets);
  }

  @Test
  void macroNameResolvesAfterTheMacroAndInACallTag() {
    // crad is a misspelling of card, so it has nothing to resolve to.
    PsiFile file = HostFixture.parse("t.jinja2", "{% macro card(t) %}{{ t }}{% endmacro %}{{ card(1) }}{% call card(2) %}{% endcall %}{{ crad(3) }}");
    List<String> targets = new ArrayList<>();
    for (Jinja2VariableReferenceImpl variable : PsiTreeUtil.findChildrenOfType(file, Jinja2VariableReferenceImpl.class)) {
      // Each variable here is expected to carry at least one reference. The class of the resolved
      // element's parent tells a parameter apart from a macro.
      PsiElement target = variable.getReferences()[0].resolve();
      targets.add(variable.getText() + " -> " + (target == null ? null : target.getParent().getClass().getSimpleName()));
    }
    assertEquals(List.of("t -> Jinja2MacroParameter", "card -> Jinja2MacroTag", "card -> Jinja2MacroTag", "crad -> null"), targets);
  }

  @Test
  void testNamesResolveToTheTestFunctionsOfJinja2() throws IOException {
    Path tests = Path.of(HostFixture.project().getBaseDir().getPath(), "jinja2", "tests.py");
    Files.createDirectories(tests.getParent());
    // Only test_odd has the test_ prefix that maps it to the name odd. No test_even exists here,
    // so even stays unresolved, and helper never appears as a target.
    Files.writeString(tests, "def test_odd(value):\n    return value % 2 == 1\n\ndef helper():\n    pass\n");
    try {
      PsiFile file = HostFixture.parse("t.jinja2", "{% if n is odd %}{% endif %}{% if n is even %}{% endif %}");
      List<String> targets = new ArrayList<>();
      for (Jinja2TestName name : PsiTreeUtil.findChildrenOfType(file, Jinja2TestName.class)) {
        PsiElement target = name.getReference().resolve();
        targets.add(name.getText() + " -> " + (target instanceof PyFunction ? ((PyFunction)target).getName() : target));
      }
      assertEquals(List.of("odd -> test_odd", "even -> null"), targets);
    }
    finally {
      // The file is deleted before its folder because Files.delete fails on a directory that is
      // not empty.
      Files.delete(tests);
      Files.delete(tests.getParent());
    }
  }

  @Test
  void testNamesResolveIntoTheInterpretersJinja2(@TempDir Path folder) throws IOException {
    Project project = HostFixture.open(folder, "/usr/bin/python3", new String[][]{{"t.jinja2", "{% if count is even %}{% endif %}"}});
    // The PSI is taken in the Jinja2 language from the file's view provider.
    PsiFile file = PsiManager.getInstance(project).findViewProvider(project.getBaseDir().findFileByRelativePath("t.jinja2"))
      .getPsi(Jinja2Language.INSTANCE);
    PsiElement target = PsiTreeUtil.findChildOfType(file, Jinja2TestName.class).getReference().resolve();
    assertEquals("test_even", ((PyFunction)target).getName());
    String path = target.getContainingFile().getVirtualFile().getPath();
    // The resolved tests.py lies outside the project folder, so it is reached through the
    // interpreter.
    assertTrue(path.endsWith("/jinja2/tests.py") && !path.startsWith(folder.toString()), path);
  }

  @Test
  void importedTemplateOffersItsMacros() {
    PsiFile macros = HostFixture.parse("m.jinja2", "{% macro row(x) %}{{ x }}{% endmacro %}{% macro cell() %}{% endmacro %}");
    // A Jinja2TemplateType over the parsed macro file offers completion variants in the macros'
    // source order, row then cell.
    Jinja2TemplateType type = new Jinja2TemplateType(macros);
    List<String> variants = new ArrayList<>();
    for (Object variant : type.getCompletionVariants("", null, new ProcessingContext())) variants.add(((LookupElement)variant).getLookupString());
    assertEquals(List.of("row", "cell"), variants);
    // resolveMember returns the macro tag itself for row.
    PsiElement row = type.resolveMember("row", null, AccessDirection.READ, PyResolveContext.defaultContext()).get(0).getElement();
    assertTrue(row instanceof Jinja2MacroTag && ((Jinja2MacroTag)row).getName().equals("row"));
  }

  @Test
  void importLiteralNamesTheTemplateWhoseMacrosTheNameOffers() throws IOException {
    // The page and m.jinja2 share a fresh folder under the project base, so the relative import
    // literal finds its sibling.
    Path dir = Files.createTempDirectory(Path.of(HostFixture.project().getBaseDir().getPath()), "imp");
    Files.writeString(dir.resolve("m.jinja2"), "{% macro row(x) %}{{ x }}{% endmacro %}");
    Path page = Files.writeString(dir.resolve("page.jinja2"), "{% import 'm.jinja2' as m %}");
    PsiFile file = PsiManager.getInstance(HostFixture.project()).findFile(LocalFileSystem.getInstance().findFileByNioFile(page));
    Jinja2ImportTag tag = PsiTreeUtil.findChildOfType(file, Jinja2ImportTag.class);
    PsiReference[] references = tag.getFileReferenceLiteral().getReferences();
    // The last reference of the literal covers the file name and resolves to m.jinja2.
    assertEquals("m.jinja2", ((PsiFile)references[references.length - 1].resolve()).getName());
    PyType type = tag.computeVariableType();
    // The type of the variable m is built from the imported file, and row resolves to exactly one
    // member.
    assertEquals(1, type.resolveMember("row", null, AccessDirection.READ, PyResolveContext.defaultContext()).size());
  }

  @Test
  void memberOfAnImportedTemplateInACompletionCopyOffersItsMacros() throws IOException {
    Path dir = Files.createTempDirectory(Path.of(HostFixture.project().getBaseDir().getPath()), "imp");
    Files.writeString(dir.resolve("m.jinja2"), "{% macro row(x) %}{{ x }}{% endmacro %}{% macro cell() %}{% endmacro %}");
    Path page = Files.writeString(dir.resolve("page.jinja2"), "{% import 'm.jinja2' as m %}{{ m. }}");
    PsiFile file = PsiManager.getInstance(HostFixture.project()).findFile(LocalFileSystem.getInstance().findFileByNioFile(page));
    // The copy holds the completion dummy identifier after m., and setOriginalFile ties it to the
    // page on disk so that the import can be followed from the real folder.
    PsiFile copy = HostFixture.parse("page.jinja2", "{% import 'm.jinja2' as m %}{{ m.IntellijIdeaRulezzz }}");
    ((PsiFileImpl)copy).setOriginalFile(file);
    List<String> variants = new ArrayList<>();
    // The variants are gathered from every reference of the member name after m.
    for (PsiReference reference : PsiTreeUtil.findChildOfType(copy, Jinja2MemberNameImpl.class).getReferences()) {
      for (Object variant : reference.getVariants()) variants.add(((LookupElement)variant).getLookupString());
    }
    assertEquals(List.of("row", "cell"), variants);
  }
}
