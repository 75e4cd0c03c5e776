/*
 * Checks Django-specific class members and completion in a project whose first module has the
 * Django facet. It covers model members, reverse foreign-key managers, the rules for
 * related-manager methods, HttpRequest query dicts, Meta option completion and as_view keyword
 * completion. djangoProject opens that project once before all tests and stores it in ourProject,
 * so every helper and test shares it, along with any files written into it. file writes real files
 * under the project folder, while parse builds an in-memory models.py. members picks the first
 * registered provider of a given class and returns member names in provider order, and complete
 * runs only the Python contributors of one chosen class.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.python.sdk.PythonSdkType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.completion.DjangoAsViewArgsCompletionContributor;
import com.jetbrains.django.completion.DjangoMetaAttributesCompletionContributor;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Model members, HttpRequest members, model Meta option completion, as_view keyword completion, in a module
 * with the Django facet.
 */
class DjangoClassMembersTest {
  /**
   * Providers come from the Python plugin's class-members extension point, looked up by name;
   * members filters them by class.
   */
  private static final ExtensionPointName<PyClassMembersProviderBase> MEMBERS =
    ExtensionPointName.create("Pythonid.pyClassMembersProvider");

  /**
   * Set once in djangoProject and read by file, parse and members; files written by one test stay
   * for later tests.
   */
  private static Project ourProject;

  /** A project of its own (with an interpreter, so it has a module) whose module has the Django facet. */
  @BeforeAll
  static void djangoProject() throws Exception {
    // The host fixture is started before ProjectManager is used; its own project is not used in
    // this class.
    HostFixture.project();
    ourProject = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("django").toString());
    ProjectRootManager.getInstance(ourProject).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    // The facet is added to the first module, so files in this project are treated as belonging to
    // a Django module.
    Module module = ModuleManager.getInstance(ourProject).getModules()[0];
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
  }

  /** A Python file written under the project folder (classes there have qualified names). */
  private static PyFile file(String path, String text) throws Exception {
    Path file = Path.of(ourProject.getBasePath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    // The path is looked up in the local file system and the result is cast, so the path must name
    // a .py file.
    return (PyFile)PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByNioFile(file));
  }

  private static PsiFile parse(String text) {
    // The in-memory file is always named models.py and is not stored under the project folder.
    return PsiFileFactory.getInstance(ourProject).createFileFromText("models.py", PythonLanguage.getInstance(), text);
  }

  private static List<String> members(Class<?> providerClass, PyClass pyClass, boolean definition) {
    // orElseThrow fails the test when no provider of that class is registered.
    PyClassMembersProviderBase provider = MEMBERS.getExtensionList().stream().filter(providerClass::isInstance).findFirst().orElseThrow();
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(pyClass.getProject());
    // The flag chooses between the class object itself (true) and an instance of it (false); no
    // location element is passed.
    return provider.getMembers(new PyClassTypeImpl(pyClass, definition), null, context).stream()
      .map(PyCustomMember::getName).collect(Collectors.toList());
  }

  @Test
  void modelClassGetsManagerExceptionsAndMeta() throws Exception {
    PyFile file = file("blog/models.py", "class Model:\n    pass\n\nclass Plain:\n    pass\n");
    // The class named Model gets these four members in this order, and Plain gets none.
    assertEquals(List.of("objects", "MultipleObjectsReturned", "DoesNotExist", "_meta"),
                 members(DjangoClassMembersProvider.class, file.getTopLevelClasses().get(0), true));
    assertEquals(List.of(), members(DjangoClassMembersProvider.class, file.getTopLevelClasses().get(1), true));
  }

  /** The foreign keys to a model, found through the registered foreign-key index, give it their reverse managers. */
  @Test
  void modelGetsTheManagersOfTheForeignKeysToIt() throws Exception {
    PyFile file = file("library/models.py", "class Model:\n    pass\n\nclass Author(Model):\n    pass\n\n"
                                            + "class Credit(Model):\n    author = ForeignKey(Author)\n\n"
                                            + "class Review(Model):\n    writer = ForeignKey(Author, related_name='reviews')\n");
    // Author, the second class, seen as an instance gets credit_set from Credit's key without
    // related_name (lower-cased model name plus "_set") and reviews from the key that names it.
    List<String> members = members(DjangoClassMembersProvider.class, file.getTopLevelClasses().get(1), false);
    assertTrue(members.containsAll(List.of("credit_set", "reviews")), members.toString());
  }

  @Test
  void modelReachedThroughItsPackageGetsItsMembers() throws Exception {
    // These files form the django.db.models package, whose __init__ re-exports Model from base.
    file("django/db/models/base.py", "class Model:\n    pass\n");
    file("django/db/models/__init__.py", "from django.db.models.base import Model\n");
    PyFile file = file("shelf/models.py", "from django.db import models\n\nclass Book(models.Model):\n    pass\n");
    // Book subclasses models.Model through the package import and gets the same four members as a
    // direct Model subclass.
    assertEquals(List.of("objects", "MultipleObjectsReturned", "DoesNotExist", "_meta"),
                 members(DjangoClassMembersProvider.class, file.findTopLevelClass("Book"), true));
  }

  @Test
  void relatedManagerMethodsFollowTheRelation() {
    PyFile file = (PyFile)parse("a = ForeignKey(Blog, null=True)\nb = ForeignKey(Blog)\n"
                                                         + "c = ManyToManyField(Tag, through=Tagging)\n");
    // The three calls are kept in document order, so indexes 0, 1 and 2 match the lines a, b and
    // c.
    List<PyCallExpression> calls = List.copyOf(PsiTreeUtil.findChildrenOfType(file, PyCallExpression.class));
    RelationMethodInfo nullable = DjangoClassMembersProvider.getRelatedMethodsInfo(calls.get(0));
    RelationMethodInfo notNull = DjangoClassMembersProvider.getRelatedMethodsInfo(calls.get(1));
    RelationMethodInfo through = DjangoClassMembersProvider.getRelatedMethodsInfo(calls.get(2));
    // A nullable foreign key keeps all five related-manager methods.
    assertEquals(List.of("add", "create", "get_or_create", "remove", "clear"), toList(nullable.getExistingMethods()));
    // With a key that is not nullable, remove and clear are reported as missing.
    assertEquals(List.of("remove", "clear"), notNull.getNonExistenceDueToFKNotNullMethods());
    // A many-to-many field with a through model disables add and create.
    assertEquals(List.of("add", "create"), through.getDisabledDueToM2MMethods());
    assertTrue(DjangoClassMembersProvider.isMethodMayBeRelated("get_or_create"));
  }

  /**
   * Copies an Iterable into a list so it can be compared with List.of.
   */
  private static List<String> toList(Iterable<String> names) {
    List<String> result = new java.util.ArrayList<>();
    names.forEach(result::add);
    return result;
  }

  @Test
  void httpRequestGetsQueryDicts() throws Exception {
    PyFile file = file("django/http/request.py", "class HttpRequest:\n    pass\n");
    assertEquals(List.of("GET", "POST", "REQUEST", "FILES"),
                 members(DjangoOverridingClassMembersProvider.class, file.getTopLevelClasses().get(0), false));
  }

  @Test
  void metaOptionsCompleteInTheMetaClassOfAModel() throws Exception {
    // Both Meta classes hold the dummy identifier; only the one inside Model should be offered
    // options.
    String text = "class Model:\n    class Meta:\n        IntellijIdeaRulezzz \n\nclass Form:\n    class Meta:\n        IntellijIdeaRulezzz \n";
    // indexOf finds the identifier in Model's Meta; lastIndexOf below finds the one in Form's.
    List<String> inModel = complete(text, text.indexOf("Intellij"));
    assertTrue(inModel.containsAll(List.of("verbose_name", "ordering", "abstract", "db_table")), inModel.toString());
    assertEquals(List.of(), complete(text, text.lastIndexOf("Intellij")));
    // the installed Django's own option names win over the built-in list
    file("django/db/models/options.py", "DEFAULT_NAMES = (\n    'ordering', 'swappable',\n)\n");
    // Exactly the two names from the tuple come back, so the built-in list is replaced, not
    // merged.
    assertEquals(List.of("ordering", "swappable"), complete(text, text.indexOf("Intellij")));
  }

  @Test
  void asViewOffersTheAttributesOfATemplateResponseView() {
    // ArticleView subclasses TemplateResponseMixin while Other does not, and each gets an as_view
    // call with the dummy identifier.
    String text = "class TemplateResponseMixin:\n    template_name = None\n\nclass Other:\n    extra = None\n\n"
                  + "class ArticleView(TemplateResponseMixin):\n    pass\n\nArticleView.as_view(IntellijIdeaRulezzz )\n"
                  + "Other.as_view(IntellijIdeaRulezzz )\n";
    // The mixin's attribute template_name is offered as a keyword argument with "=" already
    // appended.
    assertEquals(List.of("template_name="), complete(text, text.indexOf("Intellij"), DjangoAsViewArgsCompletionContributor.class));
    // Other's own attribute extra is not offered, since Other is not a template-response view.
    assertEquals(List.of(), complete(text, text.lastIndexOf("Intellij"), DjangoAsViewArgsCompletionContributor.class));
  }

  private static List<String> complete(String text, int offset) {
    return complete(text, offset, DjangoMetaAttributesCompletionContributor.class);
  }

  /**
   * Only contributors of the given class run, so other Python completion does not mix into the
   * result.
   */
  private static List<String> complete(String text, int offset, Class<?> contributorClass) {
    PsiFile file = parse(text);
    CompletionResultSet result = new CompletionResultSet("");
    // The offset is the start of the dummy identifier, so the element found there is that
    // identifier.
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(offset), file, CompletionType.BASIC, offset);
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(PythonLanguage.getInstance())) {
      if (contributorClass.isInstance(contributor)) contributor.fillCompletionVariants(parameters, result);
    }
    return result.getElements().stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }
}
