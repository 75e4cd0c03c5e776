/*
 * Offers attribute-name completion inside Mako tags and inserts an empty value after the chosen
 * name. The provider registered in the constructor finds the enclosing tag and maps it to a tag
 * name. It collects the attributes already written and offers the remaining ones from
 * TAG_TO_ATTRIBUTES. For a tag not in that table, it offers the parameters of the Python functions
 * that the enclosing call resolves to. AttributeInsertHandler then writes the `=""` and places the
 * caret between the quotes.
 */
package com.jetbrains.mako.editor;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.ref.MakoCallReference;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoTagAttributesContributor extends CompletionContributor {
  /**
   * Matches either an attribute-name token, or any element inside an open tag or tag block that is
   * not inside an existing attribute, so typing inside an attribute value offers no names.
   */
  public static final ElementPattern<PsiElement> TAG_ATTRIBUTE_PATTERN = StandardPatterns.or(
    PlatformPatterns.psiElement().withElementType(MakoTokenTypes.ATTR_NAME),
    PlatformPatterns.psiElement().inside(PlatformPatterns.psiElement().withElementType(TokenSet.create(MakoElementTypes.OPEN_TAG, MakoElementTypes.TAG_BLOCK))).andNot(
      PlatformPatterns.psiElement().inside(PlatformPatterns.psiElement().withElementType(MakoElementTypes.TAG_ATTRIBUTE)))
  );


  /**
   * An empty array (as for "doc") means the tag takes no attributes and nothing is offered; a
   * missing key makes the provider fall back to the parameters of the called def.
   */
  public static final Map<String, String[]> TAG_TO_ATTRIBUTES = Maps.newHashMap();

  static {
    TAG_TO_ATTRIBUTES.put("page", new String[]{"args", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"});
    TAG_TO_ATTRIBUTES.put("include", new String[]{"file", "args"});
    TAG_TO_ATTRIBUTES.put("def", new String[]{"name", "filter", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"});
    TAG_TO_ATTRIBUTES.put("block", new String[]{"name", "args", "filter", "cached", "cache_type", "cache_key", "cache_timeout", "cache_url", "cache_dir"});
    TAG_TO_ATTRIBUTES.put("namespace", new String[]{"import", "file", "name", "inheritable", "module"});
    TAG_TO_ATTRIBUTES.put("inherit", new String[]{"file"});
    TAG_TO_ATTRIBUTES.put("call", new String[]{"expr"});
    TAG_TO_ATTRIBUTES.put("doc", new String[]{});
    TAG_TO_ATTRIBUTES.put("text", new String[]{"filter"});
  }

  public MakoTagAttributesContributor() {
    extend(CompletionType.BASIC, TAG_ATTRIBUTE_PATTERN, new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        PsiElement original = parameters.getPosition();
        // The nearest enclosing MakoTag or MakoTagBlock decides the tag name; a MakoNamespace is
        // reported as "namespace" whatever its getName returns.
        NavigatablePsiElement tagBlock = (NavigatablePsiElement)PsiTreeUtil.getParentOfType(original, MakoTag.class, MakoTagBlock.class);
        String tagName = "";
        Set<String> usedAttrs = Sets.newHashSet();
        // Without a tag ancestor, an enclosing MakoFunction counts as a "def" tag; otherwise
        // tagName stays "", which is not in the table and leads to the call-parameter branch.
        if (tagBlock == null) {
          tagBlock = (NavigatablePsiElement)PsiTreeUtil.getParentOfType(original, MakoFunction.class);
          if (tagBlock != null) tagName = "def";
        } else {
          tagName = tagBlock.getName();
          if (tagBlock instanceof MakoNamespace) tagName = "namespace";
        }

        // For block forms the attributes sit on an inner MakoTag, otherwise directly on the block,
        // so both places are checked when collecting names already used.
        MakoTag tag = PsiTreeUtil.getChildOfType(tagBlock, MakoTag.class);
        List<MakoTagAttribute> children;
        if (tag != null) {
          children = PsiTreeUtil.getChildrenOfTypeAsList(tag, MakoTagAttribute.class);
        } else {
          children = PsiTreeUtil.getChildrenOfTypeAsList(tagBlock, MakoTagAttribute.class);
        }

        for (MakoTagAttribute attr : children) {
          usedAttrs.add(attr.getName());
        }
        
        String[] attributes = TAG_TO_ATTRIBUTES.get(tagName);
        if (attributes != null) {
          for (String attr : attributes) {
            if (!usedAttrs.contains(attr))
              result.addElement(LookupElementBuilder.create(attr).withInsertHandler(new AttributeInsertHandler()));
          }
        } else {
          // Unknown tag: offer the parameters of the called def as attributes
          MakoCall call = (MakoCall)PsiTreeUtil.getParentOfType(original, MakoCall.class);
          // Only a position inside a MakoCall has a reference to resolve; anywhere else nothing is
          // offered.
          if (call == null) return;
          MakoCallReference ref = call.getReference();
          // Resolution runs with incompleteCode set, so candidates are found even while the text
          // is being typed; each PyFunction result adds its named parameters that are not already
          // written.
          ResolveResult[] resolveResults = ref.multiResolve(true);
          for (ResolveResult resolved : resolveResults) {
            PsiElement resolvedElement = resolved.getElement();
            if (resolvedElement instanceof PyFunction) {
              for (PyParameter param : ((PyFunction)resolvedElement).getParameterList().getParameters()) {
                if (param.getName() != null && !usedAttrs.contains(param.getName()))
                  result.addElement(LookupElementBuilder.create(param.getName()).withInsertHandler(new AttributeInsertHandler()));
              }
            }
          }

        }
      }
    });
  }


  /**
   * Runs after a name is accepted, so the caret sits right after the inserted name.
   */
  private class AttributeInsertHandler implements InsertHandler {
    public void handleInsert(InsertionContext context, LookupElement item) {
      Editor editor = context.getEditor();
      Document document = editor.getDocument();
      int caretOffset = editor.getCaretModel().getOffset();
      CharSequence chars = document.getCharsSequence();
      // If the text after the caret already starts with `="` or `='`, nothing is inserted and only
      // the caret moves past the opening quote.
      if (!CharArrayUtil.regionMatches(chars, caretOffset, "=\"") &&
          !CharArrayUtil.regionMatches(chars, caretOffset, "='")) {
        String toInsert = "=\"\"";
        // A trailing space is added unless the next character is one of '/', '>', space, newline,
        // tab or CR. For `<%page |cached>` it inserts only `=""`, but `x` directly after the caret
        // would get `="" x`; at end of document the space is also added.
        if (caretOffset < document.getTextLength() && "/> \n\t\r".indexOf(document.getCharsSequence().charAt(caretOffset)) >= 0) {
          document.insertString(caretOffset, toInsert);
        } else {
          document.insertString(caretOffset, toInsert + " ");
        }

      }
      // Offset +2 lands after `="`: between the new quotes, or just inside an existing opening
      // quote.
      editor.getCaretModel().moveToOffset(caretOffset + 2);
    }
  }
}
