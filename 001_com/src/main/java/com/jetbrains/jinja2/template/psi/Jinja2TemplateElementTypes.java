/*
 * Shared node types that the template parsers mark and the PSI factories turn into elements. Each
 * constant is created once, when the interface is first used, and belongs to
 * DjangoTemplateLanguage through DjangoElementType; code tells them apart by identity, and the
 * debug name, equal to the field name, is only what PSI tree dumps show.
 */
package com.jetbrains.jinja2.template.psi;

import com.intellij.psi.tree.IElementType;

/**
 * Node types of the template PSI that Django and Jinja2 share (the parsers make them, the AST factories turn
 * them into PSI). They are matched by identity.
 */
public interface Jinja2TemplateElementTypes {
  /**
   * Two DjangoElementType objects with the same debug name are still different types, so a new
   * node type must be a new constant here, not a fresh instance made elsewhere.
   */
  IElementType XML_TAG = new DjangoElementType("XML_TAG");
  IElementType TAG = new DjangoElementType("TAG");
  IElementType TAG_NAME = new DjangoElementType("TAG_NAME");
  IElementType VAR = new DjangoElementType("VAR");
  IElementType MEMBER = new DjangoElementType("MEMBER");
  IElementType MEMBER_NAME = new DjangoElementType("MEMBER_NAME");
  IElementType FILTER = new DjangoElementType("FILTER");
  IElementType FILTERS = new DjangoElementType("FILTERS");
  IElementType FILTER_NAME = new DjangoElementType("FILTER_NAME");
  IElementType NAMED_EXPR = new DjangoElementType("NAMED_EXPR");
  IElementType LOGICAL = new DjangoElementType("LOGICAL");
  IElementType STRING = new DjangoElementType("STRING");
  IElementType NUMBER = new DjangoElementType("NUMBER");
  IElementType NOT = new DjangoElementType("NOT");
  IElementType IN = new DjangoElementType("IN");
  IElementType FROM = new DjangoElementType("FROM");
  IElementType RELATION = new DjangoElementType("RELATION");
  IElementType AS_ID = new DjangoElementType("AS_ID");
  IElementType ASSIGNMENT = new DjangoElementType("ASSIGNMENT");
  /**
   * Renaming a debug name changes only how PSI dumps print the node; matching is unaffected since
   * it goes by identity.
   */
  IElementType IF_TAG = new DjangoElementType("IF_TAG");
  IElementType FOR_TAG = new DjangoElementType("FOR_TAG");
  IElementType FILTER_TAG = new DjangoElementType("FILTER_TAG");
  IElementType INCLUDE_EXTENDS_TAG = new DjangoElementType("INCLUDE_EXTENDS_TAG");
  IElementType WITH_TAG = new DjangoElementType("WITH_TAG");
  IElementType CYCLE_TAG = new DjangoElementType("CYCLE_TAG");
  IElementType LOAD_TAG = new DjangoElementType("LOAD_TAG");
  IElementType BLOCK_TAG = new DjangoElementType("BLOCK_TAG");
  IElementType END_BLOCK_TAG = new DjangoElementType("END_BLOCK_TAG");
  IElementType BLOCK_NAME = new DjangoElementType("BLOCK_NAME");
  IElementType REGROUP_TAG = new DjangoElementType("REGROUP_TAG");
  IElementType BLOCKTRANS_TAG = new DjangoElementType("BLOCKTRANS_TAG");
  IElementType STATIC_PREFIX = new DjangoElementType("STATIC_PREFIX");
  IElementType STATIC_TAG = new DjangoElementType("STATIC_TAG");
}
