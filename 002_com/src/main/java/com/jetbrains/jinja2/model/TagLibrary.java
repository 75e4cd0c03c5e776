/*
 * Answers questions about template tags: whether a name is an if, middle or end tag, which tags
 * pair up, which need a closing tag and which may sit inside a container, and builds completion
 * items from those answers. Built-in knowledge comes from the TemplateLanguageTagLibrary
 * registered for an element's file language. Custom tags come from a per-PyFile cache that only
 * updateCustomTagsCache fills, by scanning each registered tag function for a string naming its
 * end tag and for strings passed to parse calls. The instance is a project service, so that cache
 * is shared by all callers in a project. Completion walks tag elements backwards from the caret,
 * keeping a stack of close tags to skip pairs that are already closed, and hands each remaining
 * tag to an OpenTagProcessor.
 */
package com.jetbrains.jinja2.model;

import com.jetbrains.django.model.DjangoTagLibrary;
import com.jetbrains.django.model.TemplateLanguageTagLibraries;
import com.jetbrains.jinja2.tags.Jinja2TagLibrary;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.Language;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.util.DjangoTemplateUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagLibrary {

  /**
   * Callback for processTagIfNotClosed; tags that need no closing tag are also passed, with open
   * set to true.
   */
  public interface OpenTagProcessor {
    /**
     * @param open true if we processed open tag, false if close is encountered
     * @return return true if you want to continue processing, false otherwise.
     */
    boolean process(@NotNull DjangoTagName tag, boolean open);
  }

  /**
   * Custom tag facts for one PyFile, valid while myModificationStamp equals the file's current
   * stamp.
   */
  private static class CustomTagCachedData {
    private long myModificationStamp;
    /**
     * Names whose tag function contains the string "end" plus the name; requiresCloseTag treats
     * these as block tags.
     */
    private final Set<String> myBlockTags = Sets.newHashSet();
    /**
     * Maps each custom tag implemented by a PyFunction to the strings it passes to parse calls;
     * the set may be empty.
     */
    private final Map<String, Set<String>> myInnerTags = Maps.newHashMap();
  }

  /**
   * Unresolved means the name has no end prefix, is not an exempt core tag, and either has no
   * reference or its reference resolves to null.
   */
  public static boolean isUnresolvedTag(@NotNull final DjangoTagName tag) {
    return !JinjaClosingTagTools.isStartsWithEndPrefix(tag.getTagName()) &&
           !isUnresolvedCoreTag(tag.getTagName()) &&
           (tag.getReference() == null || tag.getReference().resolve() == null);
  }

  public static TagLibrary getInstance(Project project) {
    return ServiceManager.getService(project, TagLibrary.class);
  }

  /**
   * Entries may be dropped under memory pressure and rebuilt by the next updateCustomTagsCache;
   * readers copy the values into a list before iterating them.
   */
  private final Map<PyFile, CustomTagCachedData> myCustomLoadedTags = ContainerUtil.createConcurrentSoftMap();

  /**
   * Names isUnresolvedTag never reports even without a resolving reference; the four middle names
   * of isMiddle are among them.
   */
  private static final Set<String> UNRESOLVED_CORE_TAGS = Sets.newHashSet("extends", "include", "block",
                                                                          "empty", "else", "plural", "elif");

  public static boolean isUnresolvedCoreTag(final String tagName) {
    return UNRESOLVED_CORE_TAGS.contains(tagName);
  }

  /**
   * Only these four exact names count here, while requiresCloseTag uses the looser
   * startsWith("if") test.
   */
  public static boolean isIf(@NotNull final String name) {
    return "if".equals(name) || "ifequal".equals(name) || "ifnotequal".equals(name) || "ifchanged".equals(name);
  }

  /**
   * Maps a closing name back to its opening; a name with no derivable opening gives false.
   */
  public static boolean isEndIf(@NotNull final String name) {
    final String opening = JinjaClosingTagTools.getOpeningByClosing(name);
    if (opening == null) {
      return false;
    }
    return isIf(opening);
  }

  /**
   * The container supplies both the element used for the language lookup and the container name.
   */
  public boolean isContainerFor(@NotNull final String tagName, @NotNull final DjangoTagName container) {
    return isContainerFor(container, tagName, container.getTagName());
  }

  /**
   * True if the language library lists tagName among containerName's inner tags, or any cached
   * custom file maps containerName to a set holding it. With no library for the file language, the
   * custom cache is not consulted and the result is false.
   */
  public boolean isContainerFor(@NotNull final PsiElement tag, @NotNull final String tagName, @NotNull String containerName) {
    final TemplateLanguageTagLibrary library = getTagLibrary(tag);
    if (library == null) {
      return false;
    }
    for (final String name : library.getInnerTags(containerName)) {
      if (tagName.equals(name)) {
        return true;
      }
    }
    for (final CustomTagCachedData customTagCachedData: Lists.newArrayList(myCustomLoadedTags.values())) {
      final Set<String> inner = customTagCachedData.myInnerTags.get(containerName);
      if (inner != null && inner.contains(tagName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Union over every cached file, so a container defined in several files contributes all their
   * inner tags; an unknown name gives an empty set.
   */
  public Set<String> getCustomInnerTags(@NotNull final String containerName) {
    final Set<String> result = Sets.newHashSet();
    for (final CustomTagCachedData customTagCachedData: Lists.newArrayList(myCustomLoadedTags.values())) {
      final Set<String> inner = customTagCachedData.myInnerTags.get(containerName);
      if (inner != null) {
        result.addAll(inner);
      }
    }
    return result;
  }

  public static boolean isEmpty(@NotNull final String name) {
    return "empty".equals(name);
  }

  public static boolean isElse(@NotNull final String name) {
    return "else".equals(name);
  }

  public static boolean isElif(@NotNull final String name) {
    return "elif".equals(name);
  }

  /**
   * Middle tags split a block rather than open or close it; a null name gives false.
   */
  public static boolean isMiddle(final String name) {
    return isElse(name) || isEmpty(name) || "plural".equals(name) || isElif(name);
  }

  public boolean isPair(@NotNull final DjangoTagElementImpl startTag, @NotNull final DjangoTagElementImpl endTag) {
    final String startTagName = DjangoTemplateUtil.getTagName(startTag);
    final String endTagName = DjangoTemplateUtil.getTagName(endTag);
    // A tag element without a readable name never pairs.
    if (startTagName == null || endTagName == null) {
      return false;
    }

    // The last check strips a leading "end" to get the container: with start "empty" and end
    // "endfor" it asks whether "empty" is an inner tag of "for".
    return isStartEndTags(startTagName, endTagName) ||
           isElse(endTagName) && isIf(startTagName) ||
           isElse(startTagName) && isEndIf(endTagName) ||
           isContainerFor(startTag, endTagName, startTagName) ||
           isContainerFor(startTag, startTagName, endTagName.replaceFirst("^end", ""));    
  }

  /**
   * Compares startTagName with the opening derived from endTagName; when no opening can be
   * derived, equals(null) makes the result false.
   */
  public static boolean isStartEndTags(@NotNull final String startTagName, @NotNull final String endTagName) {
    final String closing = JinjaClosingTagTools.getOpeningByClosing(endTagName);
    return startTagName.equals(closing);
  }

  /**
   * Adds one completion item holding the closing tag text suggested for tag.
   */
  private static void addCloseTag(final List<LookupElement> result, final String tag) {
    result.add(LookupElementBuilder.create(JinjaClosingTagTools.suggestClosingTag(tag)));
  }

  public static boolean startsWithEndPrefix(@NotNull DjangoTagName tagName) {
    return startsWithEndPrefix(tagName.getTagName());
  }

  /**
   * A null name gives false instead of reaching JinjaClosingTagTools.
   */
  public static boolean startsWithEndPrefix(final String tagName) {
    return tagName != null && JinjaClosingTagTools.isStartsWithEndPrefix(tagName);
  }

  /**
   * Returns the derived opening name, or the name unchanged when none can be derived.
   */
  public static String withoutEnd(@NotNull final String name) {
    final String suggestedOpeningTag = JinjaClosingTagTools.getOpeningByClosing(name);
    if (suggestedOpeningTag != null) {
      return suggestedOpeningTag;
    }
    return name;
  }

  /**
   * Any name starting with "if" counts, so custom tags beginning with those letters do too. Custom
   * block tags count only after updateCustomTagsCache has run for their file.
   */
  public boolean requiresCloseTag(DjangoTagName tagName) {
    String name = tagName.getTagName();
    if (name.startsWith("if") || isBlockTag(tagName, name)) return true;
    for (final CustomTagCachedData customTagCachedData: Lists.newArrayList(myCustomLoadedTags.values())) {
      if (customTagCachedData.myBlockTags.contains(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * False when no library is registered for the file language.
   */
  private static boolean isBlockTag(DjangoTagName tagName, String name) {
    final TemplateLanguageTagLibrary library = getTagLibrary(tagName);
    return library != null && library.isBlockTag(name);
  }
  
  /**
   * Keyed by the language of the element's containing file; null when no library is registered for
   * it.
   */
  @Nullable
  public static TemplateLanguageTagLibrary getTagLibrary(@NotNull PsiElement element) {
    return TemplateLanguageTagLibraries.INSTANCE.forLanguage(element.getContainingFile().getLanguage());
  }

  /**
   * Turns the filters the library reports as loaded in the template into completion items; an
   * empty array if there is no library.
   */
  @NotNull
  public static LookupElement[] getFilterLookUpElements(@NotNull final PsiFile template) {
    final TemplateLanguageTagLibrary tagLibrary = getTagLibrary(template);
    if (tagLibrary == null) {
      return LookupElement.EMPTY_ARRAY;
    }
    return createLookupElements(tagLibrary.collectLoadedFilters(template));
  }

  /**
   * Rebuilds the entry only when it is absent or its stored stamp differs from the file's current
   * modification stamp.
   */
  public void updateCustomTagsCache(PyFile file) {
    CustomTagCachedData cachedData = myCustomLoadedTags.get(file);
    if (cachedData == null || cachedData.myModificationStamp != file.getModificationStamp()) {
      cachedData = initCustomTagsCache(file);
      myCustomLoadedTags.put(file, cachedData);
    }
  }

  /**
   * Each item uses the PyFunction as its lookup object and the filter name as its text, in the
   * collection's iteration order.
   */
  public static LookupElement[] createLookupElements(Collection<Pair<String, PyFunction>> filters) {
    final List<LookupElement> results = Lists.newArrayList();
    for(final Pair<String, PyFunction> filter: filters) {
      results.add(LookupElementBuilder.create(filter.getSecond(), filter.getFirst()));
    }
    return results.toArray(LookupElement.EMPTY_ARRAY);
  }

  /**
   * Stamps the entry first, then visits each tag DjangoTagLibrary reports as registered in the
   * file. Declarations that are not PyFunctions are skipped, so they are neither block tags nor
   * containers.
   */
  private static CustomTagCachedData initCustomTagsCache(final PyFile file) {
    final CustomTagCachedData result = new CustomTagCachedData();
    result.myModificationStamp = file.getModificationStamp();
    DjangoTagLibrary.processRegisteredTags(file, new Jinja2TagLibrary.TagProcessor() {
      public void processTag(String name, PyElement declaration) {
        if (declaration instanceof PyFunction) {
          if (referencesEndTag(name, (PyFunction)declaration)) {
            result.myBlockTags.add(name);
          }
          result.myInnerTags.put(name, collectInnerTags((PyFunction)declaration));
        }
      }
    });
    return result;
  }

  /**
   * Collects string literals anywhere in the function body whose nearest enclosing call is named
   * parse.
   */
  private static Set<String> collectInnerTags(PyFunction declaration) {
    final InnerTagsFinder finder = new InnerTagsFinder();
    declaration.acceptChildren(finder);
    return finder.found;
  }

  /**
   * Example: tag "cache" is a block tag if any string literal in its function body equals
   * "endcache".
   */
  private static boolean referencesEndTag(final String name, PyFunction declaration) {
    final EndTagNameFinder finder = new EndTagNameFinder("end" + name);
    declaration.acceptChildren(finder);
    return finder.found;
  }

  private static class InnerTagsFinder extends PyRecursiveElementVisitor {
    private final Set<String> found = Sets.newHashSet();

    public void visitPyStringLiteralExpression(PyStringLiteralExpression node) {
      if (argOfParse(node)) {
        found.add(node.getStringValue());
      }
    }

    /**
     * Only the nearest enclosing call is checked: in parser.parse(("else", "endif")) both strings
     * count, but in parser.parse(f("x")) the nearest call of "x" is f, so it is not collected.
     */
    private static boolean argOfParse(PyStringLiteralExpression node) {
      final PyCallExpression call = PsiTreeUtil.getParentOfType(node, PyCallExpression.class);
      return call != null && call.getCallee() != null && "parse".equals(call.getCallee().getName());
    }
  }

  private static class EndTagNameFinder extends PyRecursiveElementVisitor {
    private final String name;
    private boolean found;

    public EndTagNameFinder(final String name) {
      this.name = name;
    }

    @Override
    public void visitElement(PsiElement element) {
      // Once a match is found, further descent is cut short, because recursion into children
      // happens only in super.visitElement.
      if (found) {
        return;
      }
      super.visitElement(element);
    }

    public void visitPyStringLiteralExpression(PyStringLiteralExpression node) {
      if (name.equals(node.getStringValue())) {
        found = true;
      }
    }
  }

  /**
   * Offers inner tags and closing tags for each still-open tag before element; the processor
   * always returns true, so every preceding tag element is visited.
   */
  public void addInnerCompletionVariants(@Nullable PsiElement element, final List<LookupElement> result) {
    processPrecedingOpenedTags(element, new OpenTagProcessor() {
      public boolean process(@NotNull DjangoTagName tag, boolean open) {
        if (open) {
          addInnerCompletion(tag, result);
        }
        return true;
      }
    });
  }

  /**
   * @return returns false if processing was interrupted by processor.process()
   */
  public boolean processTagIfNotClosed(final PsiElement tagElement, Stack<DjangoTagName> closeTags, final OpenTagProcessor processor) {

    // Gathers the DjangoTagName elements under tagElement in tree order.
    PsiElement[] elements = PsiTreeUtil.collectElements(tagElement, new PsiElementFilter() {
      public boolean isAccepted(PsiElement element) {
        return element instanceof DjangoTagName;
      }
    });

    for (PsiElement e: elements) {
      final DjangoTagName tag = (DjangoTagName)e;
      if (tag == null) continue;
      // Because the walk runs backwards, a close tag is met before its opening and is pushed so
      // that the opening can be matched later. Example: before "{% for %}{% if %}{% endif %}|",
      // endif is pushed, then if matches it, is popped and reported closed, then for meets an
      // empty stack and is reported open.
      if (startsWithEndPrefix(tag.getTagName())) {
        closeTags.push(tag);
      }
      else if (requiresCloseTag(tag)) {
        DjangoTagName lastClosed = null;
        if (!closeTags.isEmpty()) lastClosed = closeTags.peek();
        if (lastClosed == null) {
          if (!processor.process(tag, true)) return false;
        }
        else {
          // Only the top of the stack is compared; if no opening can be derived from it, equals
          // fails and the tag is reported as open.
          final String name = JinjaClosingTagTools.getOpeningByClosingIfPossible(lastClosed.getTagName());
          if (tag.getTagName().equals(name)) {
            closeTags.pop();
            if (!processor.process(tag, false)) return false;
          }
          else {
            if (!processor.process(tag, true)) return false;
          }
        }
      }
      else {
        // Tags that need no close are still reported as open, so completion also offers their
        // inner tags.
        if (!processor.process(tag, true)) return false;
      }
    }
    return true;

  }

  /**
   * Starts from the tag element enclosing element and steps through its previous sibling tag
   * elements, sharing one close-tag stack among them. It stops at the first sibling or when
   * processing is interrupted; the enclosing tag itself is never processed.
   */
  public void processPrecedingOpenedTags(PsiElement element, final OpenTagProcessor processor) {
    DjangoTagElementImpl parent = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);
    Stack<DjangoTagName> closeTags = new Stack<DjangoTagName>();

    do {
      parent = PsiTreeUtil.getPrevSiblingOfType(parent, DjangoTagElementImpl.class);
      if (parent == null) break;
    } while (processTagIfNotClosed(parent, closeTags, processor));
  }

  /**
   * Library inner tags and the closing suggestion are added only when a library exists, but custom
   * inner tags are added either way, and duplicates are kept.
   */
  private void addInnerCompletion(DjangoTagName tag, List<LookupElement> result) {
    final String tagName = tag.getTagName();

    final TemplateLanguageTagLibrary library = getTagLibrary(tag);
    if (library != null) {
      for (String innerTag : library.getInnerTags(tagName)) {
        result.add(LookupElementBuilder.create(innerTag));
      }
      if (requiresCloseTag(tag)) {
        addCloseTag(result, tagName);
      }
    }

    final Set<String> customInnerTags = getCustomInnerTags(tagName);
    for (final String customTag: customInnerTags) {
      result.add(LookupElementBuilder.create(customTag));
    }
  }

  public static boolean isCloseTagFor(@NotNull DjangoTagName close, @NotNull DjangoTagName open) {
    return isCloseTagFor(close.getTagName(), open.getTagName());
  }

  /**
   * Null-tolerant wrapper that passes the names to isStartEndTags in open, close order.
   */
  public static boolean isCloseTagFor(@Nullable String closeTag, @Nullable String openTag) {
    if (openTag == null || closeTag == null) {
      return false;
    }

    return isStartEndTags(openTag, closeTag);
  }

  public static boolean isDefaultTag(DjangoTagName tagName) {
    final Language language = tagName.getContainingFile().getLanguage();
    String name = tagName.getTagName();
    return isDefaultTag(language, name);
  }

  /**
   * A closing name is first normalised to its opening, then checked against the language library's
   * block tags and core tags.
   */
  public static boolean isDefaultTag(Language language, String name) {
    String suggestedOpeningTag = JinjaClosingTagTools.getOpeningByClosingIfPossible(name);
    if (suggestedOpeningTag != null) name = suggestedOpeningTag;
    final TemplateLanguageTagLibrary tagLibrary = TemplateLanguageTagLibraries.INSTANCE.forLanguage(language);
    return tagLibrary.isBlockTag(name) || tagLibrary.getCoreTags().contains(name);
  }
}
