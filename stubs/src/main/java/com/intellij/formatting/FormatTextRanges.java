// Stand-in for the IDE host's FormatTextRanges: the ranges a reformat covers.
package com.intellij.formatting;

public class FormatTextRanges {
}
