package com.jetbrains.django.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.packages.restFramework.ref.DrfSerializerFieldReference;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * References of Python strings through the registered contributor (J-REG): templates (J13), named URLs (J12), REST
 * framework (J21).
 */
class DjangoStringReferencesTest {
  private static Project ourProject;

  @BeforeAll
  static void djangoProject() throws Exception {
    HostFixture.project();
    ourProject = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("django").toString());
    ProjectRootManager.getInstance(ourProject).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(ourProject).getModules()[0];
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
  }

  private static Path write(String path, String text) throws Exception {
    Path file = Path.of(ourProject.getBasePath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    return file;
  }

  private static PyFile file(String path, String text) throws Exception {
    return (PyFile)PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByNioFile(write(path, text)));
  }

  private static List<PyStringLiteralExpression> strings(PyFile file) {
    return List.copyOf(PsiTreeUtil.findChildrenOfType(file, PyStringLiteralExpression.class));
  }

  private static List<PsiReference> references(PsiElement element, Class<?> referenceClass) {
    return Arrays.stream(ReferenceProvidersRegistry.getReferencesFromProviders(element)).filter(referenceClass::isInstance).toList();
  }

  @Test
  void templateNameOfARenderCallGoesToTheTemplate() throws Exception {
    Path template = write("polls/templates/polls/index.html", "<p>{{ question }}</p>\n");
    TemplatesService.getInstance(ModuleManager.getInstance(ourProject).getModules()[0])
      .setTemplateFolders(LocalFileSystem.getInstance().findFileByNioFile(template.getParent().getParent()));
    PyFile views = file("polls/views.py", "def render_to_response(template_name):\n    pass\n\n\ndef index(request):\n"
                                          + "    return render_to_response(\"polls/index.html\")\n\n\nname = \"polls/index.html\"\n");
    List<PsiReference> inCall = references(strings(views).get(0), FileReference.class);
    assertEquals(template.toString(), inCall.get(inCall.size() - 1).resolve().getContainingFile().getVirtualFile().getPath());
    assertEquals(List.of(), references(strings(views).get(1), FileReference.class));
  }

  @Test
  void viewNameOfReverseGetsANamedUrlReference() throws Exception {
    PyFile names = file("polls/names.py", "def reverse(viewname):\n    pass\n\n\nreverse(\"polls:index\")\nprint(\"polls:index\")\n");
    assertEquals(1, references(strings(names).get(0), DjangoNamedUrlReference.class).size());
    assertEquals(List.of(), references(strings(names).get(1), DjangoNamedUrlReference.class));
  }

  @Test
  void serializerMetaFieldsGoToSerializerFieldsAndKeepTheImplicitId() throws Exception {
    PyFile serializers = file("polls/serializers.py", "class Model:\n    pass\n\nclass Field:\n    pass\n\nclass CharField(Field):\n    pass\n\n"
                                                       + "class ModelSerializer:\n    pass\n\nclass Author(Model):\n    name = CharField()\n\n"
                                                       + "class AuthorSerializer(ModelSerializer):\n    title = CharField()\n\n"
                                                       + "    class Meta:\n        model = Author\n        fields = [\"title\", \"id\"]\n");
    List<PyStringLiteralExpression> strings = strings(serializers);
    PsiReference title = references(strings.get(0), DrfSerializerFieldReference.class).get(0);
    assertEquals("title", ((PyTargetExpression)title.resolve()).getName());
    DrfSerializerFieldReference id = (DrfSerializerFieldReference)references(strings.get(1), DrfSerializerFieldReference.class).get(0);
    assertNull(id.resolve());
    assertNull(id.getUnresolvedHighlightSeverity(TypeEvalContext.codeInsightFallback(ourProject)));
  }
}
