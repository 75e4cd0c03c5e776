/*
 * Finds the settings Python file of a Django module and reads selected settings from it, caching
 * the results on that file. getSettingsFile prefers the file reported by DjangoCoreUtil and falls
 * back to the path in the Django facet configuration, while asPyFile turns a package directory
 * into its __init__.py. getCachedData keeps one CachedValue per settings PyFile under a user-data
 * key; buildCachedData fills it by evaluating the file with PyBlockEvaluator and registers every
 * visited file as a dependency. The public getters read fields of that snapshot, or of the empty
 * NO_SETTINGS snapshot when no file is found. Member lookup walks top-level assignments and
 * from-imports recursively, and insertAppToInstalledApps edits the INSTALLED_APPS list inside a
 * write command.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.DjangoNames;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.applications.DjangoAppConfigClassUtil;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoSettingsPy
{
	/**
	 * Settings values produced by one evaluation pass; the getters hand these lists out directly,
	 * not as copies.
	 */
	private static final class DjangoSettingsCache
	{
		private final List<String> myInstalledApps;
		private final List<String> myMiddleware;
		private final List<String> myTemplateLoaders;
		private final List<String> myOldTemplateDirs;
		/**
		 * Only TEMPLATES declarations that are dict literals reach this field, because
		 * buildCachedData filters them.
		 */
		private final Collection<PyDictLiteralExpression> myTemplateDicts;
		private final List<PyExpression> myStaticfilesDirs;
		private final String myRootUrlconf;
		private final String myStaticRoot;
		private final String myMediaUrl;
		private final String myMediaRoot;
		private final String myTestRunner;

		/**
		 * Parameter order differs from field order (mediaUrl, testRunner, staticRoot,
		 * templateDicts, mediaRoot), so call sites must follow this signature position by
		 * position, not the field list.
		 */
		private DjangoSettingsCache(List<String> apps,
									List<String> middleware,
									List<String> templateLoaders,
									List<String> oldTemplateDirs,
									List<PyExpression> staticfilesDirs,
									String rootUrlconf,
									String mediaUrl,
									String testRunner,
									String staticRoot,
									Collection<PyDictLiteralExpression> templateDicts,
									String mediaRoot)
		{
			myInstalledApps = apps;
			myMiddleware = middleware;
			myTemplateDicts = templateDicts;
			myTemplateLoaders = templateLoaders;
			myOldTemplateDirs = oldTemplateDirs;

			myStaticfilesDirs = staticfilesDirs;

			myRootUrlconf = rootUrlconf;
			myMediaUrl = mediaUrl;
			myTestRunner = testRunner;
			myStaticRoot = staticRoot;
			myMediaRoot = mediaRoot;
		}
	}

	/**
	 * Fallback when no settings file is found: empty lists and null strings, so the list getters
	 * never return null.
	 */
	private static final DjangoSettingsCache NO_SETTINGS = new DjangoSettingsCache(Collections.emptyList(), // apps
																				   Collections.emptyList(), // middleware
																				   Collections.emptyList(), // template loaders
																				   Collections.emptyList(), // old template dirs
																				   Collections.emptyList(), // static files
																				   null, // urlconf
																				   null, // mediaUrl
																				   null, // testRunner
																				   null, // staticRoot
																				   Collections.emptyList(), // templates
																				   null); // mediaRoot

	/**
	 * Each settings PyFile holds its own CachedValue under this key, so the cache is stored on,
	 * and discarded with, that PSI file.
	 */
	private static final Key<CachedValue<DjangoSettingsCache>> DJANGO_SETTINGS_CACHE_KEY = Key.create("DjangoSettingsPy.DjangoSettingsCache");

	private DjangoSettingsPy()
	{
	}


	/**
	 * Returns an empty list unless the project has exactly one module, since only that module's
	 * settings file is consulted.
	 */
	public static Collection<PyCustomMember> getSettingsMembers(Project project)
	{
		final Module[] modules = ModuleManager.getInstance(project).getModules();

		if(modules.length != 1)
			return Collections.emptyList();

		final PyFile settingsFile = getSettingsFile(modules[0]);

		if(settingsFile == null)
			return Collections.emptyList();

		List<PyCustomMember> members = new ArrayList<>();

		// A fresh visited set per call stops import cycles between settings files from recursing
		// forever.
		collectAllMembers(settingsFile, members, new HashSet<>());
		return members;
	}

	@Nullable
	public static PyFile getSettingsFile(@Nullable Module module)
	{
		if(module == null)
			return null;

		// If DjangoCoreUtil reports a file but asPyFile rejects it, null is returned and the facet
		// path is not tried.
		final VirtualFile settingsFile = DjangoCoreUtil.getSettingsFile(module);
		if(settingsFile != null)
			return asPyFile(module.getProject(), settingsFile);

		return findSettingsFile(module);
	}

	@Nullable
	public static PyFile findSettingsFile(@Nullable Module module)
	{
		if(module == null)
			return null;

		final DjangoFacet facet = DjangoFacet.getInstance(module);
		if(facet == null)
			return null;

		// The configured settings path is used as a relative path, resolved below against the
		// project root and then the content roots.
		final String settings = facet.getConfiguration().getSettingsFilePath();

		VirtualFile projectRootFolderFile = facet.getConfiguration().getProjectRootFolderFile();
		if(projectRootFolderFile == null)
			return null;

		// The configured path is first tried relative to the project root, then relative to each
		// content root in order, and the first hit is returned.
		VirtualFile settingsVFile = projectRootFolderFile.findFileByRelativePath(settings);

		if(settingsVFile != null)
			return asPyFile(module.getProject(), settingsVFile);

		final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
		for(VirtualFile contentRoot : contentRoots)
		{
			settingsVFile = contentRoot.findFileByRelativePath(settings);
			if(settingsVFile != null)
				return asPyFile(module.getProject(), settingsVFile);
		}

		return null;
	}

	/**
	 * Runs inside a write command so the PSI edit is undoable. Only a list literal is edited: if
	 * INSTALLED_APPS is missing, has no assigned value, or is a tuple or any other expression,
	 * nothing changes.
	 */
	public static void insertAppToInstalledApps(@NotNull final String appName, @NotNull final Module module)
	{
		WriteCommandAction.writeCommandAction(module.getProject()).run(() ->
		{
			final PyFile settingsFile = getSettingsFile(module);
			if(settingsFile == null)
				return;

			final PyTargetExpression installedAppsTargetExpression = settingsFile.findTopLevelAttribute("INSTALLED_APPS");
			if(installedAppsTargetExpression == null)
				return;

			final PyExpression assignedValue = installedAppsTargetExpression.findAssignedValue();
			if(assignedValue == null)
				return;

			if(assignedValue instanceof PyListLiteralExpression)
			{
				final PyListLiteralExpression pyListLiteralExpression = (PyListLiteralExpression) assignedValue;

				PyElementGenerator pyElementGenerator = PyElementGenerator.getInstance(module.getProject());
				// The new entry is built from appName; for example "blog" is added as the string
				// "blog.apps.BlogConfig".
				PsiElement addedElement = pyListLiteralExpression.add(pyElementGenerator.
						createStringLiteralFromString(appName + ".apps." + StringUtil.capitalize(appName) + "Config"));

				// A newline whitespace node is passed to PyUtil.addListNode alongside the new
				// entry's node to control how the list is laid out.
				PsiElement newLine = pyElementGenerator.createFromText(LanguageLevel.getDefault(), PsiWhiteSpace.class, "\n");
				PyUtil.addListNode(addedElement.getParent(), newLine, addedElement.getNode(), true, true, false);

				// Moves the editor to the inserted string when the element supports navigation,
				// requesting focus.
				if(addedElement instanceof Navigatable)
					((Navigatable) addedElement).navigate(true);
			}
		});
	}

	@Nullable
	private static PyFile asPyFile(@NotNull final Project project, @NotNull final VirtualFile settingsVFile)
	{
		// Invalid virtual files give null rather than a PSI lookup.
		if(!settingsVFile.isValid())
			return null;

		// A settings package is read through its __init__.py; a missing or invalid __init__.py
		// gives null.
		if(settingsVFile.isDirectory())
		{
			final VirtualFile initFile = settingsVFile.findChild("__init__.py");
			if(initFile == null || !initFile.isValid())
				return null;
			final PsiFile settingsFile = PsiManager.getInstance(project).findFile(initFile);
			// If __init__.py is not a PyFile, control falls through to the general lookup on the
			// directory itself.
			if(settingsFile instanceof PyFile)
			{
				return (PyFile) settingsFile;
			}
		}

		final PsiFile settingsFile = PsiManager.getInstance(project).findFile(settingsVFile);
		if(settingsFile instanceof PyFile)
		{
			return (PyFile) settingsFile;
		}
		return null;
	}

	@Nullable
	public static PsiElement resolveSettingsMember(@NotNull final PsiElement element,
												   @NotNull final String name,
												   @NotNull final PyResolveContext resolveContext)
	{
		Project project = element.getProject();

		// The first member whose name matches wins. Because collectAllMembers adds the file's own
		// attributes before recursing into imports, a name defined in the settings file shadows
		// the same name from an imported file.
		final Collection<PyCustomMember> settings = getSettingsMembers(project);
		for(PyCustomMember setting : settings)
		{
			if(setting.getName().equals(name))
			{
				return setting.resolve(element, resolveContext);
			}
		}

		return null;
	}

	@NotNull
	public static List<String> getInstalledApps(@Nullable Module module)
	{
		// getSettingsFile(null) returns null, so this branch always yields the empty list from
		// NO_SETTINGS.
		if(module == null)
			return getCachedData(null).myInstalledApps;

		final List<String> result = new ArrayList<>();
		for(String app : getCachedData(module).myInstalledApps)
		{
			// Null entries in the evaluated list are skipped instead of being passed to the
			// helper.
			if(app == null)
				continue;

			// Entries the helper recognizes as an AppConfig class name are replaced by the
			// application name it returns; otherwise the raw entry is kept.
			final String realName = DjangoAppConfigClassUtil.getApplicationNameByConfigClassName(module, app);
			result.add(realName != null ? realName : app);
		}
		return result;
	}

	@NotNull
	public static List<String> getMiddleware(@Nullable Module module)
	{
		return getCachedData(module).myMiddleware;
	}

	private static DjangoSettingsCache getCachedData(@Nullable Module module)
	{
		final PyFile file = getSettingsFile(module);
		if(file == null)
			return NO_SETTINGS;

		// The CachedValue is created once per file and reused; getValue recomputes the snapshot
		// only after one of its dependency files has changed.
		CachedValue<DjangoSettingsCache> data = file.getUserData(DJANGO_SETTINGS_CACHE_KEY);
		if(data == null)
		{
			data = buildCachedData(file);
			file.putUserData(DJANGO_SETTINGS_CACHE_KEY, data);
		}
		return data.getValue();
	}

	@NotNull
	public static List<String> getOldTemplateDirs(@NotNull final PyFile settingsPy)
	{
		// A separate evaluation pass that tracks only TEMPLATE_DIRS; buildCachedData calls it too,
		// so each recompute evaluates the settings file twice.
		final PyBlockEvaluator evaluator = new PyBlockEvaluator();
		evaluator.trackDeclarations("TEMPLATE_DIRS");

		evaluator.evaluate(settingsPy);

		final List<String> result = evaluator.getValueAsList("TEMPLATE_DIRS");
		// A missing or non-list TEMPLATE_DIRS becomes an empty list, never null.
		return result != null ? result : Collections.emptyList();
	}

	private static CachedValue<DjangoSettingsCache> buildCachedData(PyFile settingsFile)
	{
		return CachedValuesManager.getManager(settingsFile.getProject()).createCachedValue(() ->
		{
			final PyBlockEvaluator evaluator = new PyBlockEvaluator();
			// Tracking keeps the raw PSI declarations for these names, which are read later
			// through getDeclarations rather than as evaluated values.
			evaluator.trackDeclarations("STATICFILES_DIRS");
			evaluator.trackDeclarations("TEMPLATES");
			evaluator.trackDeclarations("TEMPLATE_LOADERS");

			evaluator.evaluate(settingsFile);

			// Copied into a new ArrayList, so the cached list is separate from the one
			// getOldTemplateDirs returns.
			final List<String> oldTemplateDirs = new ArrayList<>(getOldTemplateDirs(settingsFile));

			// TEMPLATES declarations that are not dict literals, such as a reference to another
			// variable, are dropped here.
			final List<PyDictLiteralExpression> declarations = ContainerUtil.filterIsInstance(evaluator.getDeclarations(
					"TEMPLATES"), PyDictLiteralExpression.class);

			// Loaders from the TEMPLATE_LOADERS declarations; they are merged below with loaders
			// found under a "loaders" key anywhere in the file.
			final PsiQuery<PyExpression> oldSyntaxTemplateLoaders = new PsiQuery<>(evaluator.getDeclarations("TEMPLATE_LOADERS"));

			// loaders declared inside the TEMPLATES options dictionaries
			final PsiQuery<PySequenceExpression> newSyntaxTemplateLoaders = new PsiQuery<>(settingsFile).
					descendants(PyKeyValueExpression.class).
					filter(o -> "loaders".equals(PyEvaluator.evaluate(o.getKey(), String.class))).
					descendants(PySequenceExpression.class);

			final PsiQuery<PyExpression> loadersQuery =  PsiQuery.createFromQueries(Arrays.asList(oldSyntaxTemplateLoaders, newSyntaxTemplateLoaders));
			// String literals nested inside the loader expressions are added, so a nested form
			// like ("cached.Loader", ["a.Loader"]) contributes its inner strings as well.
			final PsiQuery<PyStringLiteralExpression> innerLoadersQuery = loadersQuery.descendants(new PsiQuery.PsiFilter<>(PyStringLiteralExpression.class));

			// Each collected element is evaluated as a String. Collecting into a Set removes
			// duplicates and discards declaration order.
			final Set<String> templateLoaders = loadersQuery.addElements(innerLoadersQuery).asStream().map(o -> PyEvaluator.evaluate(o, String.class)).collect(Collectors.toSet());

			// Middleware joins the lists of every setting name in DjangoNames.MIDDLEWARE_SETTING,
			// in that order, into one list.
			final DjangoSettingsCache cache = new DjangoSettingsCache(evaluator.getValueAsStringList("INSTALLED_APPS"),
																	  StreamEx.of(DjangoNames.MIDDLEWARE_SETTING).flatMap(s -> evaluator.getValueAsStringList(s).stream()).toList(),
																	  new ArrayList<>(templateLoaders),
																	  oldTemplateDirs,
																	  evaluator.getDeclarations("STATICFILES_DIRS"),
																	  evaluator.getValueAsString("ROOT_URLCONF"),
																	  evaluator.getValueAsString("MEDIA_URL"),
																	  evaluator.getValueAsString("TEST_RUNNER"),
																	  evaluator.getValueAsString("STATIC_ROOT"),
																	  declarations,
																	  evaluator.getValueAsString("MEDIA_ROOT"));
			// Every file the evaluator visited becomes a dependency, so editing any of them, not
			// only the settings file, invalidates the snapshot.
			return new CachedValueProvider.Result<>(cache, evaluator.getVisitedFiles().toArray());
		}, false);
	}

	@NotNull
	public static List<PyExpression> getStaticfilesDirs(@NotNull Module module)
	{
		List<PyExpression> dirs = getCachedData(module).myStaticfilesDirs;
		// In verbose mode only, asserts that each cached PSI expression is still valid before it
		// is handed out.
		PyUtil.verboseOnly(() -> dirs.forEach(PyPsiUtils::assertValid));
		return dirs;
	}

	@NotNull
	public static List<String> getOldTemplateDirs(@NotNull Module module)
	{
		return getCachedData(module).myOldTemplateDirs;
	}

	/**
	 * The loader list comes from a Set, so its order is not the order in which the settings
	 * declare the loaders.
	 */
	public static @NotNull List<String> getTemplateLoaders(Module module)
	{
		return getCachedData(module).myTemplateLoaders;
	}

	@NotNull
	public static Collection<PyDictLiteralExpression> getTemplateDicts(@NotNull Module module)
	{
		return getCachedData(module).myTemplateDicts;
	}

	@Nullable
	public static String getRootUrlconf(Module module)
	{
		return getCachedData(module).myRootUrlconf;
	}

	@Nullable
	public static String getMediaUrl(Module module)
	{
		return getCachedData(module).myMediaUrl;
	}

	@Nullable
	public static String getTestRunner(Module module)
	{
		return getCachedData(module).myTestRunner;
	}

	@Nullable
	public static String getStaticRoot(Module module)
	{
		return getCachedData(module).myStaticRoot;
	}

	@Nullable
	public static String getMediaRoot(Module module)
	{
		return getCachedData(module).myMediaRoot;
	}

	/**
	 * Depth-first walk: this file's named top-level attributes come first, then each from-import
	 * source that resolves to a PyFile is visited. processedFiles keeps each file to one visit, so
	 * if a.py imports b.py and b.py imports a.py, each file is walked once.
	 */
	private static void collectAllMembers(final PyFile settingsFile, final List<PyCustomMember> result, final Set<PyFile> processedFiles)
	{
		if(processedFiles.contains(settingsFile))
			return;
		processedFiles.add(settingsFile);

		final List<PyTargetExpression> expressions = settingsFile.getTopLevelAttributes();
		for(PyTargetExpression expression : expressions)
		{
			final String name = expression.getName();
			if(name != null)
				result.add(new PyCustomMember(name, expression));
		}

		final List<PyFromImportStatement> imports = settingsFile.getFromImports();
		for(PyFromImportStatement element : imports)
		{
			final PyReferenceExpression expression = element.getImportSource();
			// Relative imports with no source expression, such as "from . import x", are skipped.
			if(expression == null)
				continue;
			final PsiElement resolved = expression.getReference().resolve();
			// Sources that resolve to a package directory or to something that is not a PyFile are
			// not followed.
			if(resolved instanceof PyFile)
			{
				collectAllMembers((PyFile) resolved, result, processedFiles);
			}
		}
	}
}
