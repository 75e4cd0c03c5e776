/*
 * Static helpers over the template PSI tree: finding a tag's name element, scanning forward
 * through sibling tag elements for closing tags, collecting elements at or before a caret offset,
 * spanning two elements with one text range, and finding an enclosing XML_TAG node or the file's
 * extends tag. getTagName rests on getTagNameElement, and isDjangoTag and getEndTags rest on
 * those, so a tag with no name element or with several reads as nameless throughout.
 */
package com.jetbrains.django.util;

import com.google.common.collect.Lists;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.jinja2.template.tags.Jinja2IncludeExtendsTag;
import com.jetbrains.jinja2.model.TagLibrary;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateUtil {
	private DjangoTemplateUtil() {
	}

	@Nullable
	public static DjangoTagName getTagNameElement(@NotNull DjangoTagElementImpl tag) {
		// The search covers the whole subtree under the tag, so name elements of nested tags count
		// too.
		PsiElement[] endNames = PsiTreeUtil.collectElements(tag, new PsiElementFilter() {
			public boolean isAccepted(PsiElement element) {
				return element instanceof DjangoTagName;
			}
		});
		// Zero matches and more than one both give null.
		if (endNames.length == 1) {
			return (DjangoTagName) endNames[0];
		}
		return null;
	}

	@Nullable
	public static String getTagName(@NotNull DjangoTagElementImpl tag) {
		DjangoTagName tagName = getTagNameElement(tag);
		if (tagName != null) {
			return tagName.getTagName();
		}
		return null;
	}

	@Nullable
	public static DjangoTagElementImpl findEndTag(String endTagName, DjangoTagElementImpl startTag) {
		while (startTag != null) {
			DjangoTagName[] endNames = PsiTreeUtil.getChildrenOfType(startTag, DjangoTagName.class);
			if (endNames != null) {
				for (DjangoTagName tag : endNames) {
					if (endTagName.equals(tag.getTagName())) {
						return (DjangoTagElementImpl) tag.getParent();
					}
				}
			}
			startTag = PsiTreeUtil.getNextSiblingOfType(startTag, DjangoTagElementImpl.class);
		}
		return null;
	}

	@NotNull
	public static List<DjangoTagElementImpl> getEndTags(DjangoTagElementImpl tag) {
		final List<DjangoTagElementImpl> result = Lists.newArrayList();
		while (tag != null) {
			if (isEndTag(getTagNameElement(tag))) {
				result.add(tag);
			}
			tag = PsiTreeUtil.getNextSiblingOfType(tag, DjangoTagElementImpl.class);
		}
		return result;
	}

	@Nullable
	public static PsiElement[] findElementsBeforeOfType(@NotNull PsiElement parent, final int caretOffset, @NotNull final Class clazz) {
		PsiElement[] list = PsiTreeUtil.collectElements(parent, new PsiElementFilter() {
			public boolean isAccepted(PsiElement e) {
				if (e == null || !clazz.isInstance(e)) {
					return false;
				}
				// Position is judged by getTextOffset, and an element at exactly caretOffset is
				// kept.
				if (e.getTextOffset() > caretOffset) {
					return false;
				}
				return true;
			}
		});
		return list;
	}

	@NotNull
	public static List<DjangoTagName> getOpenedTags(@NotNull DjangoTagElementImpl tag) {
		final List<DjangoTagName> result = Lists.newArrayList();
		TagLibrary.getInstance(tag.getProject()).processPrecedingOpenedTags(tag, new TagLibrary.OpenTagProcessor() {
			@Override
			public boolean process(@NotNull DjangoTagName tag, boolean open) {
				// Tags reported as closed are dropped; open ones stay in the order the library
				// reports them.
				if (open) {
					result.add(tag);
				}
				return true;
			}
		});
		return result;
	}

	@NotNull
	public static TextRange betweenTags(PsiElement start, PsiElement end) {
		// With start at 10..20 and end at 50..60 the range is 10..60, length 50.
		TextRange range = TextRange.from(start.getTextRange().getStartOffset(), end.getTextRange().getEndOffset()
				- start.getTextRange().getStartOffset());
		return range;
	}

	public static boolean isEndTag(@Nullable DjangoTagName name) {
		// Any name beginning with "end" counts, such as "endfor" or "endblock".
		return name != null && name.getTagName().startsWith("end");
	}

	public static PsiElement findParentXmlTag(PsiElement element) {
		PsiElement parent = element.getParent();
		// The walk begins at the parent, so the element itself is never returned, and stops at the
		// file, giving null when no XML_TAG node encloses it.
		while (parent != null && !(parent instanceof PsiFile)) {
			if (parent.getNode() != null && parent.getNode().getElementType() == Jinja2TemplateElementTypes.XML_TAG) {
				return parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	@Nullable
	public static Jinja2IncludeExtendsTag getExtends(PsiFile psiFile) {
		// Only XML_TAG nodes that are direct children of the first node of the template-language
		// tree are searched.
		PsiElement element = psiFile.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);
		if (element == null) {
			return null;
		}
		element = element.getFirstChild();
		if (element == null) {
			return null;
		}
		for (PsiElement ee : element.getChildren()) {
			if (ee.getNode().getElementType() == Jinja2TemplateElementTypes.XML_TAG) {
				Jinja2IncludeExtendsTag extendsTag = (Jinja2IncludeExtendsTag)PsiTreeUtil.findChildOfType(ee, Jinja2IncludeExtendsTag.class);
				if (extendsTag != null && extendsTag.isExtendsTag()) {
					return extendsTag;
				}
			}
		}
		return null;
	}

	public static boolean isDjangoTag(@Nullable PsiElement el, String... names) {
		if (!(el instanceof DjangoTagElementImpl)) {
			return false;
		}
		for (String name : names) {
			if (name.equals(getTagName((DjangoTagElementImpl)el))) {
				return true;
			}
		}
		return false;
	}
}
