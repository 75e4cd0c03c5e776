/*
 * Builds a Django project once, with models, forms and views in an app package and Django resolved
 * from the system interpreter. The tests then inspect views.py through its PSI. at finds an
 * element by the last character of a snippet's first occurrence, and type and variants ask that
 * element for its inferred type name or its completion variants. problems runs one registered
 * local inspection over every element of the views and returns what it reports. Each test only
 * reads the shared views file, so the tests do not depend on each other's order.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Django ORM members, types, completion and keyword arguments through the stand-in's resolve of
 * a qualifier's type, on the interpreter's Django (the registered members and type providers give them); the call
 * arguments of a manager's methods.
 */
class DjangoOrmTypesTest {
  /**
   * Models covering a custom manager (ShelfManager), a foreign key with related_name books, and a
   * many-to-many through the Placing model.
   */
  private static final String MODELS = """
    from django.db import models

    class Author(models.Model):
        name = models.CharField(max_length=100)

    class ShelfManager(models.Manager):
        def recent(self):
            return self.all()

    class Book(models.Model):
        title = models.CharField(max_length=200)
        author = models.ForeignKey(Author, on_delete=models.CASCADE, related_name="books")

    class Shelf(models.Model):
        objects = ShelfManager()
        tags = models.ManyToManyField(Book, through="Placing")

    class Placing(models.Model):
        shelf = models.ForeignKey(Shelf, on_delete=models.CASCADE)
        book = models.ForeignKey(Book, on_delete=models.CASCADE)
    """;
  /**
   * Each snippet later passed to at must first occur at the place meant. For example,
   * Book.objects.filter(title="x") first occurs in the qs assignment, and its last character is
   * the closing parenthesis of that call.
   */
  private static final String VIEWS = """
    from django.views.generic.edit import FormView
    from .models import Author, Book, Shelf
    from .forms import BookForm

    class AddBook(FormView):
        form_class = BookForm

        def form_valid(self, form):
            return form

    def books(request, tag):
        qs = Book.objects.filter(title="x")
        Book().author, Book().title, Book.objects, qs, Shelf.objects, Shelf.objects.recent, request.GET
        Book.objects.exclude(ti)
        Shelf().tags.add(tag)
        Author().books.clear()
        Author().books.create(title="x")
        Book.objects.all(1)

    def restock(request, shelf: Shelf, book: Book):
        shelf.tags.add(book)
    """;
  /**
   * Set by djangoProject and read by all helpers. It is the only file the tests examine.
   */
  private static PsiFile ourViews;

  @BeforeAll
  static void djangoProject() throws Exception {
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("orm-types").toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    // The facet uses a default configuration, and only the first module of the new project
    // receives it.
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(project).getModules()[0], DjangoFacetType.getInstance().createDefaultConfiguration());
    Path app = Files.createDirectories(Path.of(project.getBasePath(), "shop"));
    // The empty __init__.py makes shop a package, so the relative imports .models and .forms in
    // views.py resolve.
    Files.writeString(app.resolve("__init__.py"), "");
    Files.writeString(app.resolve("models.py"), MODELS);
    Files.writeString(app.resolve("forms.py"), "from django import forms\n\nclass BookForm(forms.Form):\n    title = forms.CharField()\n");
    // views.py is written after models.py and forms.py, and the Path returned by writeString is
    // used to find its PSI file.
    ourViews = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(app.resolve("views.py"), VIEWS)));
  }

  /** The element of the class at the last character of the text's first occurrence. */
  private static <T extends PsiElement> T at(String text, Class<T> elementClass) {
    // The search is not strict, so the element at that character counts itself. For "Book.objects,
    // qs" the last character is the s of qs, which gives the qs reference. For "def
    // form_valid(self, form" it gives the form parameter.
    return PsiTreeUtil.getParentOfType(ourViews.findElementAt(VIEWS.indexOf(text) + text.length() - 1), elementClass, false);
  }

  private static String type(PyTypedElement element) {
    PyType type = TypeEvalContext.codeInsightFallback(ourViews.getProject()).getType(element);
    // Returns null when nothing infers a type, so a missing type appears as null in the compared
    // list.
    return type == null ? null : type.getName();
  }

  private static List<String> variants(String text) {
    List<String> result = new ArrayList<>();
    // getVariants returns plain Objects, and each one is cast to LookupElement to read its lookup
    // string.
    for (Object variant : at(text, PyReferenceExpression.class).getReference().getVariants()) result.add(((LookupElement)variant).getLookupString());
    return result;
  }

  @Test
  void membersThroughTheQualifiersTypeAreTypedByTheProviders() {
    List<String> types = new ArrayList<>();
    for (String text : List.of("Book().author", "Book().title", "Book.objects", "Book.objects.filter(title=\"x\")", "Book.objects, qs", "Shelf.objects",
                               "def form_valid(self, form", "request.GET")) {
      types.add(type(at(text, PyTypedElement.class)));
    }
    // Matches the snippet list item by item. author is typed by its related model, the manager
    // call by QuerySet, the overridden objects by ShelfManager, and form_valid's form by the
    // view's form_class.
    assertEquals(List.of("Author", "str", "Manager", "QuerySet", "QuerySet", "ShelfManager", "BookForm", "QueryDict"), types);
    // (a view's request is a WSGIRequest: GET is a member given to its ancestor HttpRequest)
    // a manager's own method, before the QuerySet methods its call-made base brings
    assertTrue(at("Shelf.objects.recent", PyReferenceExpression.class).getReference().resolve().getText().startsWith("def recent"));
  }

  @Test
  void completionAfterADotListsFieldsManagersAndQuerySetMethods() {
    List<String> instance = variants("Book().title");
    List<String> manager = variants("Book.objects.filter");
    // author_id is expected next to author, together with model fields, the manager and the save
    // method.
    assertTrue(instance.containsAll(List.of("title", "author", "objects", "author_id", "save")), instance.toString());
    // Public QuerySet methods and get_queryset are offered, while the private _filter_or_exclude
    // is not.
    assertTrue(manager.containsAll(List.of("filter", "exclude", "get_queryset")) && !manager.contains("_filter_or_exclude"), manager.toString());
  }

  @Test
  void insideExcludeTheFieldLookupsAreOffered() {
    // The snippet ends at the partial name ti inside exclude. Expected variants include lookups on
    // title and on fields reached across the author foreign key.
    List<String> keywords = variants("exclude(ti");
    assertTrue(keywords.containsAll(List.of("title=", "title__icontains=", "author__name=", "author__name__startswith=")), keywords.toString());
  }

  @Test
  void ormInspectionReportsDisallowedRelatedManagerMethods() {
    // (shelf: a parameter typed by its annotation)
    assertEquals(List.of("Shelf().tags.add", "Author().books.clear", "shelf.tags.add"),
                 problems("DjangoOrm").stream().map(ProblemDescriptor::getPsiElement).map(PsiElement::getText).toList());
  }

  @Test
  void aManagerGivesSelfToTheMethodsCalledThroughIt() {
    // Book.objects.filter(title="x") is not missing self; all() takes no argument
    assertEquals(List.of("1: Unexpected argument"),
                 problems("PyArgumentList").stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).toList());
  }

  /** The problems the local inspection registered under the short name reports in the views. */
  private static List<ProblemDescriptor> problems(String shortName) {
    // orElseThrow fails the test when no inspection is registered under that short name.
    LocalInspectionTool tool = ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getRegistrations().stream()
      .filter(a -> shortName.equals(a.getAttribute("shortName"))).map(ExtensionComponentAdapter::getInstance).findFirst().orElseThrow();
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(ourViews.getProject()), ourViews, false);
    PsiTreeUtil.processElements(ourViews, element -> {
      // Every element gets a freshly built visitor and session, and all of them report into the
      // one holder.
      element.accept(tool.buildVisitor(holder, false, new LocalInspectionToolSession(ourViews)));
      return true;
    });
    return holder.getResults();
  }
}
