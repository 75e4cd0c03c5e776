/*
 * Supplies editor brace and tag matching for Mako templates, pairing opening Mako tags with their
 * closing or self-closing ends, and `% name` control lines with their `% endname` lines. Each
 * matchable token is put in one of two groups, tags or control structures. When a token's role
 * depends on context, the matcher scans the highlighter iterator backwards and then steps it
 * forward the same number of times, so callers get the iterator back where it was. Tag names come
 * from the source text at the token bounds, so an opening and a closing token give equal strings
 * when they belong together.
 */
package com.jetbrains.mako.highlighting;

import com.intellij.codeInsight.highlighting.XmlAwareBraceMatcher;
import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoBraceMatcher implements PairedBraceMatcher, MakoTokenTypes, XmlAwareBraceMatcher {
    /**
     * The third argument marks every pair as structural. MAKO_TAG_START is the left side of three
     * pairs because one opening token can end in three different ways.
     */
    private static final BracePair[] PAIRS = {
            new BracePair(MAKO_TAG_START, TAG_END, true),           // <name ...>
            new BracePair(MAKO_TAG_START, EMPTY_TAG_END, true),     // <name .../>
            new BracePair(MAKO_TAG_START, MAKO_TAG_END, true),
            new BracePair(CONTROL_STRUCTURE, CONTROL_STRUCTURE_END, true) // % if: ... % endif
    };

    @NotNull
    public BracePair[] getPairs() {
        return PAIRS;
    }

    /**
     * Returning false lets a tag be matched even when its name differs from the name of its
     * partner.
     */
    public boolean isStrictTagMatching(FileType fileType, int braceGroupId) {
        return false;
    }

    public boolean areTagsCaseSensitive(FileType fileType, int braceGroupId) {
        return true;
    }

    //
    // Returns the name (in original case) of the tag starting, ending, or closing at cursor position.
    // Tags may be XML or Mako control structures.
    //
    public String getTagName(CharSequence fileText, HighlighterIterator iterator) {
        IElementType tokenType = iterator.getTokenType();
        String result = null;
        // Peeks at the token after the tag start and then retreats one step, so the iterator is
        // left on the tag start.
        if (tokenType == MAKO_TAG_START) {
            iterator.advance();
            IElementType next = iterator.atEnd() ? null : iterator.getTokenType();
            if (next == MAKO_TAG_NAME) {
                result = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
            }
            iterator.retreat();
        } else if (tokenType == TAG_END) {
            // Walks backwards counting TAG_END tokens up and MAKO_TAG_NAME tokens down, and stops
            // once the count goes below zero or the start is reached. For example, from the '>' of
            // `<%def name="x">` the first name token seen going back is `def`, so the count drops
            // to -1 and the result is "def".
            int balance = 0;
            int retreated = 0;
            IElementType endTokenType = iterator.getTokenType();
            while (balance >= 0) {
                iterator.retreat();
                ++retreated;
                if (iterator.atEnd()) {
                    break;
                }
                endTokenType = iterator.getTokenType();
                if (endTokenType == TAG_END) {
                    balance++;
                } else if (endTokenType == MAKO_TAG_NAME) {
                    balance--;
                }
            }
            if (endTokenType == MAKO_TAG_NAME) {
                result = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
            }
            // Steps forward as many times as it stepped back, so the caller's iterator is
            // unchanged.
            while (retreated-- > 0) {
                iterator.advance();
            }
        } else if (tokenType == EMPTY_TAG_END) {
            IElementType endTokenType = iterator.getTokenType();
            int retreated = 0;
            // A self-closing tag cannot contain a nested tag, so the nearest preceding
            // MAKO_TAG_NAME is taken as its name.
            while (endTokenType != MAKO_TAG_NAME) {
                iterator.retreat();
                ++retreated;
                if (iterator.atEnd()) {
                    break;
                }
                endTokenType = iterator.getTokenType();
            }
            if (endTokenType == MAKO_TAG_NAME) {
                result = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
            }
            while (retreated-- > 0) {
                iterator.advance();
            }
        } else if (tokenType == CONTROL_STRUCTURE) {
            // skip the leading '%' of the token
            result = fileText.subSequence(iterator.getStart() + 1, iterator.getEnd()).toString().trim();
        } else if (tokenType == CONTROL_STRUCTURE_END) {
            // token bounds include % end, so skip the first character and strip the end.
            result = fileText.subSequence(iterator.getStart() + 1, iterator.getEnd()).toString().trim().substring("end".length());
        }
        return result;
    }

    /**
     * Group 1 holds tag tokens and group 2 holds control-structure tokens. Any other token gets 0.
     */
    public int getBraceTokenGroupId(IElementType tokenType) {
        if (tokenType == MAKO_TAG_START || tokenType == TAG_END || tokenType == EMPTY_TAG_END
                || tokenType == MAKO_TAG_END) {
            return 1;
        }
        if (tokenType == CONTROL_STRUCTURE || tokenType == CONTROL_STRUCTURE_END) {
            return 2;
        }
        return 0;
    }

    public boolean isLBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType) {
        IElementType tokenType = iterator.getTokenType();
        //noinspection SimplifiableIfStatement
        if (tokenType == MAKO_TAG_START) {
            return true;
        }
        // A `% else` line is a CONTROL_STRUCTURE token but has no end line of its own, so it is
        // not treated as an opening brace.
        return tokenType == CONTROL_STRUCTURE
         && !"else".equals(fileText.subSequence(iterator.getStart() + 1, iterator.getEnd()).toString().trim());
    }

    public boolean isRBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType) {
        IElementType tokenType = iterator.getTokenType();
        // A TAG_END counts as a closing brace only when the backward scan in findEndTagStart stops
        // on MAKO_END_TAG_START. The '>' of an opening tag is therefore not a closing brace.
        if (tokenType == TAG_END) {
            if (!findEndTagStart(iterator)) {
                return false;
            }
        } else if (tokenType == EMPTY_TAG_END) {
            if (!findEmptyTagStart(iterator)) {
                return false;
            }
        } else if (tokenType != MAKO_TAG_END && tokenType != CONTROL_STRUCTURE_END) {
            return false;
        }
        return true;
    }

    /**
     * The check is symmetric, so either order of the two tokens gives the same answer.
     */
    public boolean isPairBraces(IElementType tokenType1, IElementType tokenType2) {
        if (tokenType1 == MAKO_TAG_START) {
            return tokenType2 == EMPTY_TAG_END || tokenType2 == TAG_END || tokenType2 == MAKO_TAG_END;
        } else if (tokenType2 == MAKO_TAG_START) {
            return tokenType1 == EMPTY_TAG_END || tokenType1 == TAG_END || tokenType1 == MAKO_TAG_END;
        } else if (tokenType1 == CONTROL_STRUCTURE) {
            return tokenType2 == CONTROL_STRUCTURE_END;
        } else if (tokenType2 == CONTROL_STRUCTURE) {
            return tokenType1 == CONTROL_STRUCTURE_END;
        }
        return false;
    }

    public boolean isStructuralBrace(HighlighterIterator iterator, CharSequence text, FileType fileType) {
        return true;
    }

    /**
     * Returns the partner from the first matching entry in PAIRS, so MAKO_TAG_START maps to
     * TAG_END. A type that is in no pair gives null.
     */
    public IElementType getOppositeBraceTokenType(@NotNull IElementType type) {
        for (BracePair pair : getPairs()) {
            if (pair.getLeftBraceType() == type) {
                return pair.getRightBraceType();
            } else if (pair.getRightBraceType() == type) {
                return pair.getLeftBraceType();
            }
        }
        return null;
    }

    public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
        return true;
    }

    /**
     * The construct is taken to start at the opening brace itself.
     */
    public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
        return openingBraceOffset;
    }

    // iterator should be pointed at TAG_END token type
    private static boolean findEndTagStart(HighlighterIterator iterator) {
        // The starting token is not counted, because the first step is a retreat. TAG_END and
        // EMPTY_TAG_END raise the balance, and both kinds of tag start lower it. The scan ends at
        // the first tag start that is not balanced by a later end, or at the start of the text.
        int retreated = 0;
        IElementType tokenType = iterator.getTokenType();
        int balance = 0;
        while (balance >= 0) {
            iterator.retreat();
            ++retreated;
            if (iterator.atEnd()) break;

            tokenType = iterator.getTokenType();
            if (tokenType == TAG_END || tokenType == EMPTY_TAG_END) {
                balance++;
            } else if (tokenType == MAKO_TAG_START || tokenType == MAKO_END_TAG_START) {
                balance--;
            }
        }
        while (retreated-- > 0) {
            iterator.advance();
        }
        // The result depends only on the last token seen. If the scan ran off the start of the
        // text, that is the last token before the edge.
        return tokenType == MAKO_END_TAG_START; // assume that lexer did good job
    }

    /**
     * Walks back to the nearest MAKO_TAG_START, restores the iterator, and reports whether one was
     * found before the start of the text.
     */
    private static boolean findEmptyTagStart(HighlighterIterator iterator) {
        int retreated = 0;
        IElementType tokenType = iterator.getTokenType();
        while (tokenType != MAKO_TAG_START) {
            iterator.retreat();
            ++retreated;
            if (iterator.atEnd()) {
                break;
            }
            tokenType = iterator.getTokenType();
        }
        while (retreated-- > 0) {
            iterator.advance();
        }
        return tokenType == MAKO_TAG_START;
    }
}
