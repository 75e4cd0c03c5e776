/*
 * Supplies the Django template tag library: core tag names read from a bundled resource, fixed
 * tables of block tags, inner tags and forloop attributes, and lookup of tags and filters visible
 * to a template. Lookup walks three sources in order: the defaulttags or defaultfilters module,
 * the modules named by load tags in the template, and the builtins in the module's Django engine
 * settings. Each Python module is scanned for register decorators and register.<method>(...)
 * calls. Each name found goes to a TagProcessor, and the walk stops once the processor reports
 * isDone.
 */
package com.jetbrains.django.model;

import com.google.common.collect.ImmutableSet;
import com.jetbrains.jinja2.model.TemplateLanguageTagLibrary;
import com.jetbrains.jinja2.tags.Jinja2TagLibrary;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.lang.template.DjangoCustomTagsLoadingRecursiveVisitor;
import com.jetbrains.django.lang.template.ref.DjangoLoadedNameReference;
import com.jetbrains.django.model.modelApi.templates.DjangoTemplateEngineSettings;
import com.jetbrains.django.model.modelApi.templates.PyTemplateEngineSettings;
import com.jetbrains.django.util.DjangoFileUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratable;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;
import com.jetbrains.python.pyi.PyiFile;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTagLibrary implements TemplateLanguageTagLibrary {
  /**
   * Method names looked up on register: simple_tag, assignment_tag, tag and inclusion_tag register
   * tags, and filter registers a filter.
   */
  @NonNls private static final String SIMPLE_TAG_METHOD = "simple_tag";
  @NonNls private static final String ASSIGNMENT_TAG_METHOD = "assignment_tag";
  @NonNls private static final String TAG_METHOD = "tag";
  @NonNls private static final String INCLUSION_TAG_METHOD = "inclusion_tag";
  @NonNls private static final String FILTER_METHOD = "filter";
  /**
   * Not a register method; it is matched as the callee text of the value assigned to a name that a
   * register call passes in.
   */
  @NonNls private static final String STRINGFILTER_METHOD = "stringfilter";

  public static final String TAKES_CONTEXT = "takes_context";

  /**
   * Core tag names, null until getCoreTags first loads them.
   */
  private Set<String> myTags;
  /**
   * Fixed set that isBlockTag answers true for.
   */
  private final Set<String> myBlockTags = ImmutableSet.of(
    "for", "block", "filter", "spaceless", "with", "autoescape", "comment", "blocktrans", "blocktranslate", "cache", "verbatim"
  );
  /**
   * Attribute names returned by getForLoopAttributes for the variable named by getForLoopIterator.
   */
  private static final String[] FOR_LOOP_ATTRIBUTES = new String[] {
    "counter", "counter0", "revcounter", "revcounter0", "first", "last", "parentloop"
  };

  private static final String[] IF_INNER_TAGS = new String[]{"else", "elif"};

  private static final String[] FOR_INNER_TAGS = new String[]{"empty"};

  private static final String[] BLOCKTRANS_INNER_TAGS = new String[] { "plural" };

  private static final String[] THUMBNAIL_INNER_TAGS = new String[]{"empty"};

  /**
   * Reads the resource on the first call and then returns the cached set itself on every call.
   */
  public Set<String> getCoreTags() {
    if (myTags == null) {
      loadTags();
    }
    return myTags;
  }

  private void loadTags() {
    try {
      myTags = DjangoFileUtil.readFileLines(this.getClass(), "tags.txt");
    }
    catch (IOException e) {
      // Turned into an unchecked exception so getCoreTags declares none; myTags stays null, so the
      // next call tries the read again.
      throw new RuntimeException("Can't read tag names");
    }
  }


  public boolean isBlockTag(String name) {
    return myBlockTags.contains(name);
  }

  /**
   * Maps a tag name to its inner tags, e.g. "if" to "else" and "elif", or an empty array for
   * unknown names. tagName must not be null because equals is called on it. The arrays returned
   * are shared static ones, except the fresh one built for the ifchanged group, so callers must
   * not write into them.
   */
  public String[] getInnerTags(String tagName) {
    if (tagName.equals("if")) {
      return IF_INNER_TAGS;
    }

    if (tagName.equals("for")) {
      return FOR_INNER_TAGS;
    }

    if (tagName.equals("blocktrans") || tagName.equals("blocktranslate")) {
      return BLOCKTRANS_INNER_TAGS;
    }

    if (tagName.equals("thumbnail")) {
      return THUMBNAIL_INNER_TAGS;
    }

    if (tagName.equals("ifchanged") || tagName.equals("ifequal") || tagName.equals("ifnotequal")) {
      return new String[] {"else"};
    }

    return ArrayUtilRt.EMPTY_STRING_ARRAY;
  }

  public String getForLoopIterator() {
    return "forloop";
  }

  public String[] getForLoopAttributes() {
    return FOR_LOOP_ATTRIBUTES;
  }

  /**
   * Collects every tag name reachable from the template, with duplicates across sources collapsing
   * in the set. Only processTag is overridden here, so only tag names are added.
   */
  public Collection<String> collectLoadedTags(PsiFile template) {
    final Set<String> result = new HashSet<>();
    processLoadedTags(template, new Jinja2TagLibrary.TagProcessor() {
      @Override
      public void processTag(String name, PyElement declaration) {
        result.add(name);
      }
    }, true);
    return result;
  }

  /**
   * Collects filters as name/function pairs. Null names are skipped, as are declarations that are
   * not functions, such as a class decorated with register.filter or an unresolved stringfilter
   * argument.
   */
  public Collection<Pair<String,PyFunction>> collectLoadedFilters(final PsiFile template) {
    final Set<Pair<String,PyFunction>> result = new HashSet<>();
    processLoadedTags(template, new Jinja2TagLibrary.TagProcessor() {
      @Override
      public void processFilter(@Nullable String name, PyElement declaration) {
        if (name != null && declaration instanceof PyFunction) {
          result.add(Pair.create(name, (PyFunction) declaration));
        }
      }
    }, false);
    return result;
  }

  /**
   * Returns the declaration registered under tagName as a tag, or null when no source registers
   * it; the walk stops early once a match is found.
   */
  public PsiElement resolveTag(PsiFile template, String tagName) {
    ResolveProcessor processor = new ResolveProcessor(tagName, true);
    processLoadedTags(template, processor, true);
    return processor.myResult;
  }

  /**
   * Same as resolveTag, but matches only filters and starts from the default filters module.
   */
  public PsiElement resolveFilter(PsiFile template, String name) {
    ResolveProcessor processor = new ResolveProcessor(name, false);
    processLoadedTags(template, processor, false);
    return processor.myResult;
  }

  /**
   * isTag only chooses whether the defaulttags or the defaultfilters module is read first; load
   * tags and builtins report both kinds. isDone is checked between sources, and inside them, so a
   * finished processor ends the whole walk.
   */
  static void processLoadedTags(PsiFile template, Jinja2TagLibrary.TagProcessor processor, boolean isTag) {
    QualifiedName defaultsQName = QualifiedName.fromComponents("django",
                                                               "template", isTag ? "defaulttags" : "defaultfilters");
    List<PsiElement> elements = ResolveImportUtil.multiResolveModuleInRoots(defaultsQName, template);
    // A real .py module is preferred over a .pyi stub; otherwise the first resolved element is
    // used, and an empty list yields null, which skips the defaults.
    PsiElement defaultsFile = elements.stream()
      .filter(file -> file instanceof PyFile && !(file instanceof PyiFile))
      .findFirst()
      .orElseGet(() -> ContainerUtil.getFirstItem(elements));

    if (defaultsFile instanceof PyFile) {
      processRegisteredTags((PyFile)defaultsFile, processor);
    }

    if (processor.isDone()) return;

    // Load tags are read from the Django template view of the file, which may be absent.
    PsiFile psi = template.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);
    if (psi != null) {
      psi.acceptChildren(new DjangoCustomTagsLoadingRecursiveVisitor() {
        @Override
        public void visitLoadTag(final Jinja2LoadTag loadTag) {
          super.visitLoadTag(loadTag);

          if (processor.isDone()) return;

          // Names given in the load tag, as in "load x from lib", are passed on one by one, and
          // only when they resolve. Otherwise every registration in the loaded module is
          // visited.
          if (loadTag.getLoadedNames() != null) {
            final PsiReference[] references = loadTag.getReferences();
            for (PsiReference ref: references) {
              if (ref instanceof DjangoLoadedNameReference) {
                DjangoLoadedNameReference.LoadedTag tag = ((DjangoLoadedNameReference)ref).resolveLoadedTag();
                if (tag != null) {
                  // Each resolved name carries its own tag-or-filter flag, so one load tag may
                  // report both kinds.
                  processor.process(tag.getName(), tag.getDeclaration(), tag.isTag());
                }
              }
            }
          }
          else {
            final PsiReference[] references = loadTag.getReferences();
            for (PsiReference reference : references) {
              // Each reference of a plain load tag should resolve to a tag library module;
              // anything else is ignored.
              final PsiElement tagsFile = reference.resolve();
              if (tagsFile instanceof PyFile) {
                processRegisteredTags((PyFile)tagsFile, processor);
              }
            }
          }
        }
      });
    }

    // The original file is used so that a non-physical copy of the template still finds its
    // module; a file outside any module gets no builtins.
    Module module = ModuleUtilCore.findModuleForFile(template.getOriginalFile());
    if (module == null) return;
    if (processor.isDone()) return;

    // Builtins from every Django engine settings entry of the module, flattened in order; select
    // drops settings of other engines.
    final List<String> builtins = StreamEx.of(PyTemplateEngineSettings.getSettings(module))
      .select(DjangoTemplateEngineSettings.class)
      .flatMap(settings -> settings.getBuiltins().stream())
      .toList();

    builtins.forEach(location -> {
      // Return inside the lambda only skips this location, so isDone is checked again for each
      // remaining builtin.
      if (processor.isDone()) return;
      // Each builtin is a dotted module path such as "myapp.templatetags.extras", resolved with
      // the same .py-over-stub choice as the defaults module.
      final List<PsiElement> result = ResolveImportUtil.multiResolveModuleInRoots(QualifiedName.fromDottedString(location), template);
      final PsiElement f = result.stream()
        .filter(file -> file instanceof PyFile && !(file instanceof PyiFile))
        .findFirst()
        .orElseGet(() -> ContainerUtil.getFirstItem(result));

      if (f instanceof PyFile) {
        processRegisteredTags((PyFile)f, processor);
      }
    });
  }

  /**
   * Reports every top-level register decorator and register call in the module, stopping early
   * once the processor is done.
   */
  public static void processRegisteredTags(PyFile file, Jinja2TagLibrary.TagProcessor processor) {
    file.acceptChildren(new RegisteredTagCollector(processor));
  }

  /**
   * Recursive visitor that recognises register.<method> decorators on functions and classes and
   * register.<method>(...) calls, and passes each name it finds to the processor.
   */
  private static class RegisteredTagCollector extends PyRecursiveElementVisitor {
    private final Jinja2TagLibrary.TagProcessor myProcessor;

    RegisteredTagCollector(Jinja2TagLibrary.TagProcessor processor) {
      myProcessor = processor;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Returning here halts descent into children once the processor is done.
      if (myProcessor.isDone()) return;
      super.visitElement(element);
    }

    /**
     * No super call, so the function's decorators and body are not visited further. A decorator,
     * which is a call expression, is therefore not seen a second time by visitPyCallExpression,
     * and register calls nested inside function bodies are never found.
     */
    public void visitPyFunction(@NotNull PyFunction node) {
      processPossibleTagElement(node);
    }


    @Override
    public void visitPyClass(@NotNull PyClass node) {
      // Same as for functions: decorators are read here and the class body is not visited.
      processPossibleTagElement(node);
    }

    /**
     * A node can carry several register decorators, and each is reported on its own, so one
     * function can be registered as both a tag and a filter.
     */
    private void processPossibleTagElement(@NotNull PyDecoratable node) {
      final PyDecoratorList decoratorList = node.getDecoratorList();
      if (decoratorList != null) {
        final PyDecorator[] decorators = decoratorList.getDecorators();
        for (PyDecorator decorator : decorators) {
          String methodName = getRegisterMethodName(decorator);
          // Any other method, including stringfilter, is ignored.
          if (SIMPLE_TAG_METHOD.equals(methodName) || ASSIGNMENT_TAG_METHOD.equals(methodName) || TAG_METHOD.equals(methodName) ||
              INCLUSION_TAG_METHOD.equals(methodName)) {
            processRegisterDecorator(node, decorator, true);
          }
          else if (FILTER_METHOD.equals(methodName)) {
            processRegisterDecorator(node, decorator, false);
          }
        }
      }
    }

    @Nullable
    private static String getRegisterMethodName(PyCallExpression node) {
      PyExpression callee = node.getCallee();
      if (callee instanceof PyReferenceExpression) {
        PyReferenceExpression referenceExpression = (PyReferenceExpression)callee;
        PyExpression qualifier = referenceExpression.getQualifier();
        if (qualifier != null && qualifier.getText().equals("register")) {
          return referenceExpression.getReferencedName();
        }
      }
      return null;
    }

    @Override
    public void visitPyCallExpression(@NotNull PyCallExpression node) {
      // Children are visited first, so a call nested in the arguments is handled before this one.
      super.visitPyCallExpression(node);
      String methodName = getRegisterMethodName(node);
      PyExpression[] args = node.getArguments();
      // register.tag("name", func) or register.tag(func) is treated as a plain registration call.
      if (TAG_METHOD.equals(methodName)) {
        if (args.length >= 1) {
          processRegisterCall(args, true);
        }
      }
      else if ((SIMPLE_TAG_METHOD.equals(methodName) ||
                ASSIGNMENT_TAG_METHOD.equals(methodName) ||
                INCLUSION_TAG_METHOD.equals(methodName)) && args.length >= 1) {
        // The first argument is taken as the function unless the enclosing call supplies it, as
        // below; func keeps the argument expression when nothing resolves.
        PyExpression funcRef = args[0];
        PyElement func = funcRef;
        // For register.assignment_tag(takes_context=True)(func), the first argument is a keyword,
        // so the function is taken from the enclosing call's first argument.
        if (ASSIGNMENT_TAG_METHOD.equals(methodName)) {          
          if (funcRef instanceof PyKeywordArgument) {
            final PyKeywordArgument keywordArgument = (PyKeywordArgument)funcRef;
            if (TAKES_CONTEXT.equals(keywordArgument.getKeyword())) {
              final PsiElement parent = node.getParent();

              if (parent instanceof PyCallExpression) {
                final PyExpression[] arguments = ((PyCallExpression)parent).getArguments();
                if (arguments.length > 0) {
                  funcRef = arguments[0];
                }
              }
            }
          }
        }
        else if (INCLUSION_TAG_METHOD.equals(methodName)) {
          // For register.inclusion_tag("t.html")(func), the function comes from the enclosing
          // call; with no enclosing call, args[0] stays as funcRef.
          if (node.getParent() instanceof PyCallExpression) {
            final PyCallExpression parent = (PyCallExpression)node.getParent();
            if (parent.getArguments().length > 0) {
              funcRef = parent.getArguments()[0];
            }
          }
        }
        String name = null;

        // Only a reference that resolves to a function yields a name, and func then points to that
        // function instead of the argument expression.
        if (funcRef instanceof PyReferenceExpression) {
          PsiReference reference = funcRef.getReference();
          PsiElement resolved = reference.resolve();
          if (resolved instanceof PyFunction) {
            name = ((PyFunction)resolved).getName();
            func = (PyFunction)resolved;
          }
        }

        // A name= keyword in second position overrides the function name, e.g.
        // register.simple_tag(f, name="shout") reports "shout".
        if (args.length > 1 && args[1] instanceof PyKeywordArgument) {
          PyKeywordArgument keywordArgument = (PyKeywordArgument)args[1];
          if ("name".equals(keywordArgument.getKeyword())) {
            name = PyPsiUtils.getStringValue(keywordArgument.getValueExpression());
          }
        }
        // Empty or missing names are dropped.
        if (!StringUtil.isEmpty(name)) {
          foundTag(name, func);
        }
      }
      else if (FILTER_METHOD.equals(methodName) && args.length >= 1) {
        processRegisterCall(args, false);
      }
    }

    private void processRegisterDecorator(PyElement node, PyDecorator decorator, boolean isTag) {
      String name = node.getName();
      PyArgumentList args = decorator.getArgumentList();
      if (args != null) {
        PyKeywordArgument nameArg = args.getKeywordArgument("name");
        if (nameArg != null) {
          name = PyPsiUtils.strValue(nameArg.getValueExpression());
        }
        else {
          // A positional first argument counts as a name only for tag and filter; for
          // inclusion_tag it is the template name and is ignored.
          if (args.getArguments().length > 0 &&
              !(args.getArguments()[0] instanceof PyKeywordArgument) &&
              isTagOrFilter(decorator.getName())) {
            String val = PyPsiUtils.strValue(args.getArguments()[0]);
            if (!StringUtil.isEmpty(val)) {
              name = val;
            }
          }
        }
      }

      if (!StringUtil.isEmpty(name)) {
        if (isTag) {
          foundTag(name, node);
        }
        else {
          myProcessor.processFilter(name, node);
        }
      }
    }

    private static boolean isTagOrFilter(String name) {
      return "filter".equals(name) || "tag".equals(name);
    }

    private void processRegisterCall(PyExpression[] args, boolean isTag) {
      // With two arguments, as in register.filter("cut", cut), the second is the implementation
      // and the first the name; with one argument, it serves as both.
      PyExpression impl = args.length > 1 ? args[1] : args[0];
      if (impl instanceof PyReferenceExpression) {
        PyReferenceExpression ref = (PyReferenceExpression)impl;
        PsiElement declaration = ref.getReference().resolve();
        
        String name = null;
        if (args.length > 1 && args[0] instanceof PyStringLiteralExpression) {
          name = ((PyStringLiteralExpression)args[0]).getStringValue();
        }
        // A name bound by assignment to a one-argument stringfilter(f) call is followed through to
        // f, so x = stringfilter(f) with register.filter("x", x) reports f under "x".
        if (declaration instanceof PyTargetExpression) {
          PyTargetExpression target = (PyTargetExpression)declaration;
          PyExpression value = target.findAssignedValue();
          if (value instanceof PyCallExpression && ((PyCallExpression)value).isCalleeText(STRINGFILTER_METHOD)) {
            PyExpression[] stringfilterArgs = ((PyCallExpression)value).getArguments();
            if (stringfilterArgs.length == 1) {
              declaration = stringfilterArgs[0];
              if (declaration instanceof PyReferenceExpression) {
                PyReferenceExpression declRef = (PyReferenceExpression) declaration;
                declaration = declRef.getReference().resolve();
              }
            }
          }
        }
        // Without an explicit string name, only a function declaration can supply one.
        if (declaration instanceof PyFunction && name == null) {
          PyFunction fn = (PyFunction)declaration;
          name = fn.getName();
        }
        // An unresolved reference leaves declaration null, and nothing is reported.
        if (name != null && declaration != null) {
          if (isTag) foundTag(name, (PyElement)declaration);
          else myProcessor.processFilter(name, (PyElement)declaration);
        }
      }
    }

    private void foundTag(String name, PyElement declaration) {
      myProcessor.processTag(name, declaration);
    }
  }

  /**
   * TagProcessor that keeps the declaration registered under one name for the wanted kind only;
   * isDone becomes true once a match is stored, which ends the walk at the next check.
   */
  private static class ResolveProcessor extends Jinja2TagLibrary.TagProcessor {
    private final String myName;
    private final boolean myTag;
    private PsiElement myResult;

    ResolveProcessor(String name, boolean isTag) {
      myName = name;
      myTag = isTag;
    }

    @Override
    public void processTag(@Nullable String name, PyElement declaration) {
      // A match of the other kind is ignored, e.g. a filter named "upper" when the tag "upper" is
      // being resolved.
      if (name != null && name.equals(myName) && myTag) {
        myResult = declaration;
      }
    }

    @Override
    public void processFilter(@Nullable String name, PyElement declaration) {
      if (name != null && name.equals(myName) && !myTag) {
        myResult = declaration;
      }
    }

    @Override
    public boolean isDone() {
      return myResult != null;
    }
  }

}
