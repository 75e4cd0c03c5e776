/*
 * Exercises Django's string reference contributors in one temporary project, opened once with a
 * Python SDK and a Django facet on its first module. Tests write files through write and file,
 * pick string literals by their order in a file, and filter the references of all providers by
 * class. Files stay in the shared project across tests, and urlConfs rewrites the URL conf modules
 * and the facet settings each time it is called.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.django.annotator.DjangoTemplateReferenceLineMarkerProvider;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.packages.restFramework.ref.DrfSerializerFieldReference;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * References of Python strings through the registered contributor: templates, absolute template folders,
 * named URLs, REST framework; the rename of a template context key.
 */
class DjangoStringReferencesTest {
  /**
   * Set once in djangoProject and never closed, so files written by one test remain for the
   * others.
   */
  private static Project ourProject;

  @BeforeAll
  static void djangoProject() throws Exception {
    HostFixture.project();
    ourProject = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("django").toString());
    ProjectRootManager.getInstance(ourProject).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(ourProject).getModules()[0];
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
  }

  /**
   * Paths are relative to the project's base path; parent folders are created, and an existing
   * file is overwritten.
   */
  private static Path write(String path, String text) throws Exception {
    Path file = Path.of(ourProject.getBasePath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    return file;
  }

  private static PyFile file(String path, String text) throws Exception {
    return (PyFile)PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByNioFile(write(path, text)));
  }

  /**
   * findChildrenOfType walks the tree in document order, so index 0 is the first string literal in
   * the text; the copy cannot be modified.
   */
  private static List<PyStringLiteralExpression> strings(PyFile file) {
    return List.copyOf(PsiTreeUtil.findChildrenOfType(file, PyStringLiteralExpression.class));
  }

  private static List<PsiReference> references(PsiElement element, Class<?> referenceClass) {
    return Arrays.stream(ReferenceProvidersRegistry.getReferencesFromProviders(element)).filter(referenceClass::isInstance).toList();
  }

  @Test
  void templateNameOfARenderCallGoesToTheTemplate() throws Exception {
    // The module's template folder is set to polls/templates, two levels above the file, so the
    // name polls/index.html is relative to it.
    Path template = write("polls/templates/polls/index.html", "<p>{{ question }}</p>\n");
    TemplatesService.getInstance(ModuleManager.getInstance(ourProject).getModules()[0])
      .setTemplateFolders(LocalFileSystem.getInstance().findFileByNioFile(template.getParent().getParent()));
    // The same text polls/index.html appears once as the template_name argument of the local
    // render_to_response and once assigned to a plain variable.
    PyFile views = file("polls/views.py", "def render_to_response(template_name):\n    pass\n\n\ndef index(request):\n"
                                          + "    return render_to_response(\"polls/index.html\")\n\n\nname = \"polls/index.html\"\n");
    // File references come one per path segment, so the last one, for index.html, resolves to the
    // file; only the call argument gets any.
    List<PsiReference> inCall = references(strings(views).get(0), FileReference.class);
    assertEquals(template.toString(), inCall.get(inCall.size() - 1).resolve().getContainingFile().getVirtualFile().getPath());
    assertEquals(List.of(), references(strings(views).get(1), FileReference.class));
  }

  /** A render call's template, an HTML file of the module's template folder, is a Django template the view marks. */
  @Test
  void renderCallOfTheInstalledFunctionIsMarkedWithItsTemplate() throws Exception {
    Path template = write("shop/templates/shop/page.html", "<p>{{ item }}</p>\n");
    TemplatesService service = TemplatesService.getInstance(ModuleManager.getInstance(ourProject).getModules()[0]);
    service.setTemplateFolders(LocalFileSystem.getInstance().findFileByNioFile(template.getParent().getParent()));
    // The Django template language makes the HTML file in the folder a Django template.
    service.setTemplateLanguage("Django");
    file("django/shortcuts.py", "def render(request, template_name, context=None):\n    pass\n");
    PyFile views = file("shop/views.py", "from django.shortcuts import render\n\n\ndef page(request):\n"
                                         + "    return render(request, \"shop/page.html\", {})\n");
    List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
    // The Django template marker provider gets every PSI element of views, and one marker is
    // expected, naming the template by its file name.
    new LanguageExtension<RelatedItemLineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(views.getLanguage())
      .stream().filter(p -> p instanceof DjangoTemplateReferenceLineMarkerProvider).findFirst().orElseThrow()
      .collectNavigationMarkers(new ArrayList<>(PsiTreeUtil.findChildrenOfType(views, PsiElement.class)), markers, false);
    assertEquals(List.of("Go to template page.html"), markers.stream().map(RelatedItemLineMarkerInfo::getLineMarkerTooltip).toList());
  }

  @Test
  void absoluteTemplateDirIsResolvedFromTheFileSystemRoot() throws Exception {
    Path folder = write("shared/templates/base.html", "").getParent();
    PyFile settings = file("conf/dirs.py", "TEMPLATES = [{\"DIRS\": [\"" + folder + "\"]}]\n");
    // Index 1 is the path string, because index 0 is the key DIRS.
    List<PsiReference> references = references(strings(settings).get(1), FileReference.class);
    // There is one reference per name part of the absolute path, so a folder with six parts gives
    // six, and the last resolves to the folder itself.
    assertEquals(folder.getNameCount(), references.size());
    assertEquals(folder.toString(), ((PsiDirectory)references.get(references.size() - 1).resolve()).getVirtualFile().getPath());
  }

  /** A relative template folder's first part is offered once, though the file's folder and the project folder both hold it. */
  @Test
  void relativeTemplateDirOffersEachFolderOnce() throws Exception {
    write("shared/templates/base.html", "");
    // dirs.py sits at the project root, so its own folder and the project folder are the same
    // place; the variants of the first segment's reference are read as lookup strings.
    PyFile settings = file("dirs.py", "TEMPLATES = [{\"DIRS\": [\"shared/templates\"]}]\n");
    List<String> variants = Arrays.stream(references(strings(settings).get(1), FileReference.class).get(0).getVariants())
      .map(v -> ((LookupElement)v).getLookupString()).toList();
    // A duplicate from the two folders would make the count 2; the variants are shown if the
    // assertion fails.
    assertEquals(1, Collections.frequency(variants, "shared"), variants.toString());
  }

  @Test
  void viewNameOfReverseGetsANamedUrlReference() throws Exception {
    // The same text polls:index is passed to the local reverse and to print; only the reverse
    // argument may get a named URL reference.
    PyFile names = file("polls/names.py", "def reverse(viewname):\n    pass\n\n\nreverse(\"polls:index\")\nprint(\"polls:index\")\n");
    assertEquals(1, references(strings(names).get(0), DjangoNamedUrlReference.class).size());
    assertEquals(List.of(), references(strings(names).get(1), DjangoNamedUrlReference.class));
  }

  /** The root URL conf "mysite.urls" of the facet's settings includes "shelf.urls" (a module of a package); django.urls re-exports its functions. */
  private static PyFile urlConfs() throws Exception {
    // The first module's facet is pointed at the project root and at mysite/settings.py, whose
    // ROOT_URLCONF names mysite.urls.
    com.jetbrains.django.facet.DjangoFacetConfiguration configuration =
      com.jetbrains.django.facet.DjangoFacet.getInstance(ModuleManager.getInstance(ourProject).getModules()[0]).getConfiguration();
    configuration.setProjectRootPath(ourProject.getBasePath());
    configuration.setSettingsFilePath("mysite/settings.py");
    file("mysite/settings.py", "ROOT_URLCONF = \"mysite.urls\"\n");
    file("django/urls/base.py", "def reverse(viewname):\n    pass\n");
    file("django/urls/conf.py", "def include(arg):\n    pass\n\n\ndef path(route, view, name=None):\n    pass\n");
    // django.urls is a package whose __init__ re-imports reverse, include and path from base and
    // conf, so imports from django.urls reach these definitions.
    file("django/urls/__init__.py", "from .base import reverse\nfrom .conf import include, path\n");
    file("shelf/__init__.py", "");
    file("shelf/urls.py", "from django.urls import path\n\nurlpatterns = [path(\"\", None, name=\"shelf-index\")]\n");
    // The string literals of the returned mysite/urls.py are, in order, shelf/ and shelf.urls.
    return file("mysite/urls.py", "from django.urls import include, path\n\nurlpatterns = [path(\"shelf/\", include(\"shelf.urls\"))]\n");
  }

  @Test
  void dottedStringPastAPackageGoesToItsSubmodule() throws Exception {
    // Index 1 is shelf.urls; the last of its references goes past the shelf package into
    // shelf/urls.py.
    List<PsiReference> references = references(strings(urlConfs()).get(1), PsiReference.class);
    assertEquals("urls.py", references.get(references.size() - 1).resolve().getContainingFile().getName());
  }

  /** A class path of a setting passes through a package and a module: each segment resolves. */
  @Test
  void settingsClassPathThroughAModuleResolvesEachSegment() throws Exception {
    urlConfs();
    file("shelf/backends.py", "class TokenBackend:\n    pass\n");
    // This overwrites the settings urlConfs wrote, so the class path is the only string and has
    // index 0; its segments should resolve to the package, the module file and the class.
    PyFile settings = file("mysite/settings.py", "INSTALLED_APPS = []\nAUTHENTICATION_BACKENDS = [\"shelf.backends.TokenBackend\"]\n");
    // A segment that resolves to nothing, or to an element without a name, maps to null, so a gap
    // shows in the list instead of dropping out.
    assertEquals(List.of("shelf", "backends.py", "TokenBackend"), references(strings(settings).get(0), DjangoItemReference.class).stream()
      .map(reference -> reference.resolve() instanceof PsiNamedElement named ? named.getName() : null).toList());
  }

  @Test
  void reverseOfTheInstalledFunctionResolvesTheUrlName() throws Exception {
    urlConfs();
    PyFile back = file("shelf/back.py", "from django.urls import reverse\n\nreverse(\"shelf-index\")\n");
    // shelf/back.py imports reverse from django.urls, and the name must resolve to the string
    // literal shelf-index in shelf/urls.py, quotes included.
    PsiElement target = references(strings(back).get(0), DjangoNamedUrlReference.class).get(0).resolve();
    assertEquals("\"shelf-index\"", target.getText());
  }

  @Test
  void renderContextKeyIsRenamedByTheDjangoParameterProcessor() throws Exception {
    // The strings, in order, are polls/index.html, the title key of the render dictionary and the
    // title key of the printed dictionary.
    PyFile views = file("polls/context.py", "def render_to_response(template_name, dictionary):\n    pass\n\n\n"
                                            + "render_to_response(\"polls/index.html\", {\"title\": 1})\nprint({\"title\": 1})\n");
    PyStringLiteralExpression key = strings(views).get(1);
    // The processor is the first registered one that accepts the key; orElseThrow fails the test
    // if none does.
    RenamePsiElementProcessor processor =
      RenamePsiElementProcessor.EP_NAME.getExtensionList().stream().filter(p -> p.canProcessElement(key)).findFirst().orElseThrow();
    List<PsiElement> renamed = new ArrayList<>();
    processor.renameElement(key, "heading", UsageInfo.EMPTY_ARRAY, new RefactoringElementListener() {
      @Override public void elementMoved(PsiElement newElement) { }

      @Override public void elementRenamed(PsiElement newElement) { renamed.add(newElement); }
    });
    assertEquals("\"heading\"", renamed.get(0).getText());
    assertTrue(processor.forcesShowPreview());
    // Strings are read again after the rename; index 2, the printed key, must not be accepted by
    // any processor.
    PyStringLiteralExpression printed = strings(views).get(2);
    assertFalse(RenamePsiElementProcessor.EP_NAME.getExtensionList().stream().anyMatch(p -> p.canProcessElement(printed)));
  }

  @Test
  void serializerMetaFieldsGoToSerializerFieldsAndKeepTheImplicitId() throws Exception {
    // Author declares only name, while AuthorSerializer declares title itself and lists title and
    // id in Meta.fields.
    PyFile serializers = file("polls/serializers.py", "class Model:\n    pass\n\nclass Field:\n    pass\n\nclass CharField(Field):\n    pass\n\n"
                                                       + "class ModelSerializer:\n    pass\n\nclass Author(Model):\n    name = CharField()\n\n"
                                                       + "class AuthorSerializer(ModelSerializer):\n    title = CharField()\n\n"
                                                       + "    class Meta:\n        model = Author\n        fields = [\"title\", \"id\"]\n");
    List<PyStringLiteralExpression> strings = strings(serializers);
    PsiReference title = references(strings.get(0), DrfSerializerFieldReference.class).get(0);
    // title resolves to the serializer's own title target.
    assertEquals("title", ((PyTargetExpression)title.resolve()).getName());
    DrfSerializerFieldReference id = (DrfSerializerFieldReference)references(strings.get(1), DrfSerializerFieldReference.class).get(0);
    // id has no target, yet its unresolved severity is null, so the implicit id is not shown as
    // unresolved.
    assertNull(id.resolve());
    assertNull(id.getUnresolvedHighlightSeverity(TypeEvalContext.codeInsightFallback(ourProject)));
  }
}
