/*
 * Runs Django completion, member, type and injection providers against a Django project opened
 * once and shared by all tests in the class. The project gets a Python SDK on the system
 * interpreter and a Django facet whose settings file is the project's settings.py. Each test
 * writes Python source under the project's base path, then either runs the contributors of one
 * class at a chosen offset through complete, or calls a provider or injector registered at an
 * extension point directly. Because all tests share one project, each writes to its own file name
 * so sources from other tests do not collide.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.completion.DjangoSettingsPyConstantsCompletionContributor;
import com.jetbrains.django.model.modelApi.templates.DjangoTemplateEngineCompletionContributor;
import com.jetbrains.django.codeInsight.djangoForms.DjangoFormMethodsCompletionProvider;
import com.jetbrains.django.codeInsight.djangoForms.DjangoFormsCompletionProvider;
import com.jetbrains.django.codeInsight.djangoForms.DjangoFormsMemberProvider;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.model.fieldsAsArguments.DjangoFieldLookupKeywordArgumentRegexInjector;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.impl.PyKeywordArgumentProvider;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Completion of settings.py names, forms (members, formset type, Meta and clean_ completion), field-lookup
 * keywords, the regexp injected into url() patterns and __regex lookups, in a module with the Django facet and the interpreter's Django.
 */
class DjangoFormsAndRegexpTest {
  /**
   * Form sources for the forms test. The first IntellijIdeaRulezzz is a method name in
   * ContactForm, where clean_ method names are completed. The last one sits in QuestionForm.Meta
   * after model is already assigned, where Meta options are completed. The trailing \s keeps the
   * space after it, which the text block would otherwise strip.
   */
  private static final String FORMS = """
    class BaseForm: pass
    class Field: pass
    class BaseFormSet: pass
    class ModelForm(BaseForm): pass
    def formset_factory(form, formset=None): pass
    class Model: pass
    class CharField(Field): pass

    class Book(Model):
        title = CharField()
        pages = CharField()

    class BookForm(ModelForm):
        class Meta:
            model = Book
            fields = ["title"]

    class ContactForm(BaseForm):
        subject = Field()
        def IntellijIdeaRulezzz (self): pass

    class QuestionForm(ModelForm):
        class Meta:
            model = ContactForm
            IntellijIdeaRulezzz\s
    contacts = formset_factory(ContactForm, BaseFormSet)
    """;

  /**
   * Set once in djangoProject before any test runs. Every later helper resolves paths against its
   * base path.
   */
  private static Project ourProject;

  @BeforeAll
  static void djangoProject() throws Exception {
    HostFixture.project();
    ourProject = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("django-forms").toString());
    // The SDK points at /usr/bin/python3, so Django names resolve from that interpreter's packages
    // rather than from sources written here.
    ProjectRootManager.getInstance(ourProject).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(ourProject);
    // The facet's root is the project directory and its settings path is relative to it.
    // settings.py must therefore be written directly under the base path, which the next steps do.
    configuration.setProjectRootPath(ourProject.getBasePath());
    configuration.setSettingsFilePath("settings.py");
    // Attaches the facet to the first module, so the opened project must already have at least one
    // module.
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(ourProject).getModules()[0], configuration);
    // The placeholder on its own line is where settings-name completion runs. The TEMPLATES entry
    // already has BACKEND and DIRS plus an empty-quoted key, and engine-key completion is
    // triggered inside that empty key.
    Files.writeString(Path.of(ourProject.getBasePath(), "settings.py"), "SECRET_KEY = 'x'\nIntellijIdeaRulezzz \n"
                                                                         + "TEMPLATES = [{'BACKEND': 'b', 'DIRS': [], '': 1}]\n");
  }

  /**
   * Creates parent directories first, so nested paths such as django/db/models/query.py can be
   * written. The cast assumes the path ends in .py so the file parses as Python.
   */
  private static PyFile file(String path, String text) throws Exception {
    Path file = Path.of(ourProject.getBasePath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    return (PyFile)PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByNioFile(file));
  }

  /**
   * Runs BASIC completion at the offset with an empty prefix, and only for Python contributors
   * that are instances of contributorClass. The result therefore holds that one contributor's
   * lookup strings, in the order they were added.
   */
  private static List<String> complete(PsiFile file, int offset, Class<?> contributorClass) {
    CompletionResultSet result = new CompletionResultSet("");
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(offset), file, CompletionType.BASIC, offset);
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(PythonLanguage.getInstance())) {
      if (contributorClass.isInstance(contributor)) contributor.fillCompletionVariants(parameters, result);
    }
    return result.getElements().stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  @Test
  void settingsFileCompletesTheNamesOfDjangosGlobalSettings() throws Exception {
    PyFile settings = (PyFile)PsiManager.getInstance(ourProject).findFile(
      LocalFileSystem.getInstance().findFileByNioFile(Path.of(ourProject.getBasePath(), "settings.py")));
    // indexOf finds the placeholder line written in djangoProject, so completion runs at the start
    // of that identifier.
    List<String> names = complete(settings, settings.getText().indexOf("Intellij"), DjangoSettingsPyConstantsCompletionContributor.class);
    assertTrue(names.containsAll(List.of("LANGUAGE_CODE", "INSTALLED_APPS", "MIDDLEWARE")), names.toString());
    PyFile other = file("other.py", "IntellijIdeaRulezzz \n");
    // The same placeholder in a file that is not the facet's settings file must give nothing.
    assertEquals(List.of(), complete(other, 0, DjangoSettingsPyConstantsCompletionContributor.class));
  }

  @Test
  void keysOfATemplatesEngineInTheSettingsListComplete() {
    PyFile settings = (PyFile)PsiManager.getInstance(ourProject).findFile(
      LocalFileSystem.getInstance().findFileByNioFile(Path.of(ourProject.getBasePath(), "settings.py")));
    // indexOf("'':") points at the first quote, and +1 lands between the two quotes. Comparing as
    // sets ignores order. The exact set leaves out BACKEND and DIRS, which the dict already holds.
    List<String> keys = complete(settings, settings.getText().indexOf("'':") + 1, DjangoTemplateEngineCompletionContributor.class);
    assertEquals(Set.of("APP_DIRS", "NAME", "OPTIONS"), Set.copyOf(keys));
  }

  @Test
  void formsGetCleanedDataCleanMethodsMetaOptionsAndFormsetTypes() throws Exception {
    PyFile forms = file("forms.py", FORMS);
    // orElseThrow fails the test if no Django forms member provider is registered at that
    // extension point.
    PyClassMembersProviderBase provider = ExtensionPointName.<PyClassMembersProviderBase>create("Pythonid.pyClassMembersProvider")
      .getExtensionList().stream().filter(DjangoFormsMemberProvider.class::isInstance).findFirst().orElseThrow();
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(ourProject);
    // The false flag asks for the instance type, not the class. ContactForm gets only
    // cleaned_data, even though it declares a subject field.
    assertEquals(List.of("cleaned_data"), provider.getMembers(new PyClassTypeImpl(forms.findTopLevelClass("ContactForm"), false), null, context)
      .stream().map(PyCustomMember::getName).collect(Collectors.toList()));
    // a model form gets the model fields its Meta.fields names
    assertEquals(List.of("cleaned_data", "title"), provider.getMembers(new PyClassTypeImpl(forms.findTopLevelClass("BookForm"), false), null, context)
      .stream().map(PyCustomMember::getName).collect(Collectors.toList()));

    // The first placeholder is the method name inside ContactForm, so the only suggestion expected
    // is clean_subject, built from its one field, subject.
    assertEquals(List.of("clean_subject"), complete(forms, FORMS.indexOf("Intellij"), DjangoFormMethodsCompletionProvider.class));
    List<String> metaOptions = complete(forms, FORMS.lastIndexOf("Intellij"), DjangoFormsCompletionProvider.class);
    // Offered options must include fields, exclude and widgets but not model, which
    // QuestionForm.Meta already assigns.
    assertTrue(metaOptions.containsAll(List.of("fields", "exclude", "widgets")) && !metaOptions.contains("model"), metaOptions.toString());

    // Picks the one call whose text begins with formset_factory. Its arguments ContactForm and
    // BaseFormSet drive the expected type.
    PyCallExpression call = PsiTreeUtil.findChildrenOfType(forms, PyCallExpression.class).stream()
      .filter(c -> c.getText().startsWith("formset_factory")).findFirst().orElseThrow();
    // The cast fails if the call's type is not a collection type. The collection class comes from
    // the formset argument and the item type from the form argument.
    PyCollectionType formSet = (PyCollectionType)context.getType(call);
    assertEquals("BaseFormSet", formSet.getPyClass().getName());
    assertEquals("ContactForm", ((PyClassTypeImpl)formSet.getIteratedItemType()).getPyClass().getName());
  }

  @Test
  void modelFormsetFactoryHoldsFormInstances() throws Exception {
    PyFile forms = file("model_formsets.py", """
      class BaseModelFormSet: pass
      class ModelForm: pass
      class BookForm(ModelForm): pass
      def modelformset_factory(model, form=None, formfield_callback=None, formset=None): pass
      books = modelformset_factory(Book, form=BookForm, formset=BaseModelFormSet)
      """);
    // Book is not defined in this file, yet the call's item type is still expected to come from
    // the form keyword.
    PyCallExpression call = PsiTreeUtil.findChildrenOfType(forms, PyCallExpression.class).stream()
      .filter(c -> c.getText().startsWith("modelformset_factory")).findFirst().orElseThrow();
    PyClassTypeImpl form = (PyClassTypeImpl)((PyCollectionType)TypeEvalContext.codeInsightFallback(ourProject).getType(call)).getIteratedItemType();
    // Adds class or instance to the name, so a failure shows which one was inferred. The expected
    // value is a BookForm instance, meaning isDefinition is false.
    assertEquals("BookForm instance", form.getPyClass().getName() + (form.isDefinition() ? " class" : " instance"));
  }

  @Test
  void filterOfAModelTakesItsFieldsWithTheirLookups() throws Exception {
    // Written under django/db/models so QuerySet lives in the module path that Django's managers
    // are looked up in.
    PyFile query = file("django/db/models/query.py", "class QuerySet:\n    def filter(self, **kwargs): pass\n");
    PyFile models = file("shop.py", "class Model: pass\nclass Field: pass\nclass CharField(Field): pass\n\n"
                                    + "class Item(Model):\n    name = CharField()\n\nItem.objects.filter(name='x')\n");
    PyCallExpression call = PsiTreeUtil.findChildrenOfType(models, PyCallExpression.class).stream()
      .filter(c -> c.getText().startsWith("Item.objects")).findFirst().orElseThrow();
    // Takes the first registered keyword-argument provider. The test relies on that being the
    // Django one.
    PyKeywordArgumentProvider provider = ExtensionPointName.<PyKeywordArgumentProvider>create("Pythonid.keywordArgumentProvider")
      .getExtensionList().get(0);
    // getMethods()[0] is filter, the only method QuerySet declares here.
    List<String> keywords = provider.getKeywordArguments(query.findTopLevelClass("QuerySet").getMethods()[0], call);
    // the stand-in gives the field no value type, so it takes the lookups of every type
    assertEquals(Set.of("name", "name__exact", "name__in", "name__isnull"), Set.copyOf(keywords));
  }

  @Test
  void urlPatternsAndRegexLookupsGetPythonRegexp() throws Exception {
    PyFile file = file("urls.py", """
      urlpatterns = [re_path("^a/$", "view")]
      Question.objects.filter(text__regex=r"^b", text__startswith="c")
      """);
    List<String> injected = new ArrayList<>();
    // Asks each string literal of both Django injectors. Each injection is recorded as the
    // language ID followed by the host text cut to the injected range. For r"^b" that range leaves
    // out the r prefix and the quotes, which gives ^b.
    for (PyStringLiteralExpression string : PsiTreeUtil.findChildrenOfType(file, PyStringLiteralExpression.class)) {
      for (LanguageInjector injector : LanguageInjector.EXTENSION_POINT_NAME.getExtensionList()) {
        if (!(injector instanceof DjangoRegexpInjector || injector instanceof DjangoFieldLookupKeywordArgumentRegexInjector)) continue;
        injector.getLanguagesToInject((PsiLanguageInjectionHost)string,
                                      (language, range, prefix, suffix) -> injected.add(language.getID() + " " + range.substring(string.getText())));
      }
    }
    // Only the re_path pattern and the __regex argument get PythonRegExp. The "view" argument and
    // the __startswith value get nothing. The order follows the literals' order in the file.
    assertEquals(List.of("PythonRegExp ^a/$", "PythonRegExp ^b"), injected);
  }
}
