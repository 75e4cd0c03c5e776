/*
 * Resolves a module's Django facet into a project root, a settings file and the directory holding
 * that settings file, then uses them to find the URL conf, installed applications, model classes,
 * template folders and the installed Django package. Every constructor goes through the Module
 * constructor, which throws NoDjangoModuleException at the first missing piece. The create
 * factories turn that failure into null. The static helpers need no instance and work straight
 * from PSI, stub indexes or type evaluation.
 */
package com.jetbrains.django.model.modelApi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.templateLoaders.DjangoTemplateLoader;
import com.jetbrains.django.model.modelApi.templateLoaders.DjangoTemplateLoaderStrategy;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.extensions.ModuleExtKt;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.stubs.PyVariableNameIndex;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoModelApi {

  /**
   * Name looked up in the SDK's package list by getDjangoPackage, so version checks and
   * requirement matching both depend on it.
   */
  public static final String PACKAGE_NAME = "Django";

  /**
   * Folder that contains the settings file, used as the base for resolving the root URL conf and
   * for the urls.py fallback.
   */
  @NotNull
  private final PsiDirectory myWebSiteDirectory;
  @NotNull
  private final Module myDjangoModule;
  @NotNull
  private final VirtualFile mySettingsFile;
  @NotNull
  private final VirtualFile myDjangoProjectRoot;

  /**
   * Checks run in order: facet, configured root folder, settings file, its parent folder, then
   * that folder's PSI directory. Each field is assigned only after its check passes, so a
   * constructed instance never holds a null field.
   */
  public DjangoModelApi(@NotNull  Module djangoModule) throws NoDjangoModuleException{
    DjangoFacet facet = DjangoFacet.getInstance(djangoModule);
    if(facet == null){
      throw new NoDjangoModuleException("Facet not found in module "+djangoModule);
    }
    VirtualFile djangoProjectRoot = facet.getConfiguration().getProjectRootFolderFile();
    if(djangoProjectRoot == null){
      throw new NoDjangoModuleException("Root not found in module "+djangoModule);
    }
    myDjangoProjectRoot = djangoProjectRoot;
    PsiManager psiManager = PsiManager.getInstance(djangoModule.getProject());
    VirtualFile settingsFile = DjangoCoreUtil.getSettingsFile(facet);
    if(settingsFile == null){
      throw new NoDjangoModuleException("Settings file not found in module "+djangoModule);
    }
    mySettingsFile = settingsFile;
    VirtualFile webSiteFolder = mySettingsFile.getParent();
    if(webSiteFolder == null){
      throw new NoDjangoModuleException("WebSite virtual folder not found in module "+djangoModule);
    }
    PsiDirectory webSiteDirectory = psiManager.findDirectory(webSiteFolder);
    if(webSiteDirectory == null){
      throw new NoDjangoModuleException("WebSite directory not found in module "+djangoModule);
    }
    myWebSiteDirectory = webSiteDirectory;
    myDjangoModule = djangoModule;
  }

  public DjangoModelApi(@NotNull PyElement djangoElement) throws NoDjangoModuleException{
    // Module lookup happens first, so an element outside any module fails here rather than with a
    // missing-facet message.
    this(getModuleByElement(djangoElement));
  }

  /**
   * Falls back to defaultValue whenever the nullable overload cannot decide.
   */
  public boolean isDjangoPackageMatches(@NotNull PyRequirement requirement, boolean defaultValue) {
    Boolean result = isDjangoPackageMatches(requirement);
    return result != null ? result : defaultValue;
  }

  @Nullable
  public Boolean isDjangoPackageMatches(@NotNull PyRequirement requirement) {
    PyPackage aPackage = getDjangoPackage();
    // Null means undecidable: no SDK, no package list, or no package with this name in the list.
    if (aPackage == null) return null;
    return aPackage.matches(requirement);
  }

  @NotNull
  private static Module getModuleByElement(@NotNull PyElement djangoElement) throws NoDjangoModuleException {
    Module module = ModuleUtilCore.findModuleForPsiElement(djangoElement);
    if(module == null){
      throw new NoDjangoModuleException("No module found for element "+djangoElement);
    }
    return module;
  }

  @Deprecated
  public DjangoModelApi(@NotNull  Project djangoProject) throws NoDjangoModuleException {
    // Picks the project's Django module through DjangoCoreUtil and fails if none is found.
    this(findDjangoModule(djangoProject));
  }

  @NotNull
  public List<DjangoUrlModel> getRootUrls(){
    PyFile mainUrlsPy = getURLConfFile();
    // A site with no resolvable URL conf file yields no root URLs instead of failing.
    if(mainUrlsPy == null){
      return Collections.emptyList();
    }
    return DjangoUrlModel.getUrlsByFile(mainUrlsPy);
  }

  @NotNull
  public List<DjangoModelClass> getModelClasses(@NotNull TypeEvalContext context){
    List<DjangoModelClass> result = new ArrayList<>();
    // Model classes are concatenated per application in the order the installed apps are listed,
    // with no deduplication.
    for(DjangoApplicationModel applicationModel : getApplications()){
      result.addAll(applicationModel.getModelClasses(context));
    }
    return result;
  }

  @NotNull
  public List<DjangoApplicationModel> getApplications(){
    List<DjangoApplicationModel> result = new ArrayList<>();
    // App names come from the module's settings, and each one is built into an application model
    // against the stored project root.
    for(String appName : DjangoSettingsPy.getInstalledApps(myDjangoModule)){
      try{
        result.add(new DjangoApplicationModel(appName, myDjangoModule, myDjangoProjectRoot));
      }
      catch(NoSuchApplicationException e){
        // installed app that cannot be resolved is skipped
      }
    }
    return result;
  }

  @NotNull
  public List<Pair<VirtualFile, Class<?>>> getTemplateFolders(){
    List<Pair<VirtualFile, Class<?>>> result = new ArrayList<>();
    // Each pair keeps the folder together with the loader class that reported it, so a folder
    // returned by two loaders appears twice.
    for(DjangoTemplateLoader loader : DjangoTemplateLoaderStrategy.getLoaders(this)){
      for(VirtualFile templateFolder : loader.getTemplateFolders(this)){
        result.add(Pair.create(templateFolder, loader.getClass()));
      }
    }
    return result;
  }

  @NotNull
  public Module getDjangoModule(){
    return myDjangoModule;
  }

  @Nullable
  public List<String> getDjangoVersionParts(){
    PyPackage aPackage = getDjangoPackage();
    if (aPackage == null) return null;
    return DjangoCoreUtil.getDjangoVersionParts(aPackage);
  }

  @Nullable
  public PyPackage getDjangoPackage() {
    // A module without an SDK has no package list, so version and matching queries return null.
    final Sdk sdk = ModuleExtKt.getSdk(myDjangoModule);
    if (sdk == null) return null;

    final List<PyPackage> packages = PyPackageManager.getInstance(sdk).getPackages();
    // A null package list is treated the same as Django not being installed.
    if(packages == null)return null;

    return PyPackageUtil.findPackage(packages, PACKAGE_NAME);
  }

  @NotNull
  private static Module findDjangoModule(@NotNull Project project) throws NoDjangoModuleException {
    Module module = DjangoCoreUtil.getDjangoModule(project);
    if(module == null){
      throw new NoDjangoModuleException("No module found for project "+project);
    }
    return module;
  }

  @NotNull
  public VirtualFile getSettingsFile() {
    return mySettingsFile;
  }

  @Nullable
  public PyFile getURLConfFile() {
    PsiFile result = null;
    // The ROOT_URLCONF name is resolved first, relative to the web site directory. If that yields
    // nothing, urls.py in the same directory is tried.
    String urlconf = DjangoSettingsPy.getRootUrlconf(myDjangoModule);
    if(urlconf != null){
      result = DjangoPsiUtil.findFileInRoots(urlconf, myWebSiteDirectory);
    }
    if (result == null) {
      result = myWebSiteDirectory.findFile("urls.py");
    }
    // A found file that is not a Python file still produces null.
    return PyUtil.as(result, PyFile.class);
  }

  @Nullable
  public static DjangoModelApi create(@NotNull Module module) {
    // Swallows the construction failure, so callers must null-check instead of catching.
    try {
      return new DjangoModelApi(module);
    }
    catch (NoDjangoModuleException ignored) {
      return null;
    }
  }

  @Nullable
  public static DjangoModelApi create(@NotNull PyElement element) {
    try {
      return new DjangoModelApi(element);
    }
    catch (NoDjangoModuleException ignored) {
      return null;
    }
  }

  public static boolean notDjangoModule(@NotNull PsiElement element) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // Elements with no module return false, so this is true only for code in a module known to
    // lack the Django facet.
    return module != null && !DjangoFacet.isPresent(module);
  }


  public final void collectAllUrlsFromCache(@NotNull Set<PyFile> files) {
    Project project = myDjangoModule.getProject();
    // Searches the stub index for every variable named urlpatterns across the project's whole
    // scope, not just this module. Each containing Python file is added to the caller's set, which
    // is neither cleared first nor checked for duplicates beyond what the set itself does.
    Collection<PyTargetExpression> urlPatternVars = StubIndex.getElements(PyVariableNameIndex.KEY, "urlpatterns", project,
                                                                          GlobalSearchScope.allScope(project), PyTargetExpression.class);
    for (PyTargetExpression urlPatternVar : urlPatternVars) {
      PsiFile file = urlPatternVar.getContainingFile();
      if (file instanceof PyFile) {
        files.add((PyFile)file);
      }
    }
  }

  @NotNull
  public VirtualFile getDjangoProjectRoot() {
    return myDjangoProjectRoot;
  }

  //todo handle ForeignKey and OneToOneField field types
  @NotNull
  public static List<DjangoField> getFieldsWithTypes(@NotNull TypeEvalContext context,
                                                     @NotNull PyClass clazz,
                                                     @NotNull Function<PyTargetExpression, PyType> typeProvider,
                                                     @NotNull DjangoFQNamesProvider fieldParent) {
    List<DjangoField> result = new ArrayList<>();
    // Walks class attributes including inherited ones, skipping any without a name or an assigned
    // value.
    for(PyTargetExpression targetExpression : clazz.getClassAttributesInherited(context)){
      String name = targetExpression.getName();
      if(name == null){
        continue;
      }
      PyExpression assignedValue = targetExpression.findAssignedValue();
      if(assignedValue == null){
        continue;
      }
      // The field's class comes from the type of the assigned expression; for an attribute
      // assigned a field-class call, it is the type that call evaluates to. Attributes whose value
      // has no class type are always dropped.
      PyClassType fieldClassType = PyUtil.as(context.getType(assignedValue), PyClassType.class);
      PyType fieldType = typeProvider.apply(targetExpression);
      // When typeProvider gives a type, the attribute is kept whatever its class. Otherwise it is
      // kept only if its class subclasses fieldParent, and it is stored with a null type.
      if(fieldType != null && fieldClassType != null){
        result.add(new DjangoField(targetExpression, fieldType, name, fieldClassType));
      }
      else if(fieldClassType != null && NameResolverTools.isSubclass(fieldClassType.getPyClass(), fieldParent, context)){
        result.add(new DjangoField(targetExpression, null, name, fieldClassType));
      }
    }
    return result;
  }
}
