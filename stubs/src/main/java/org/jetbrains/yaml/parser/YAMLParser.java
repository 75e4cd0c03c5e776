// Stand-in for the YAML plug-in's YAMLParser: SnakeYAML's composer reads the file's documents as nodes with their
// marks; the PSI is built over the file's tokens from them: documents, block and flow mappings of key/value pairs,
// block and flow sequences of items, plain, quoted and block scalars. A document the composer can not read (a YAML
// error) and the text after it stay plain tokens of the file.
package org.jetbrains.yaml.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.lexer.YAMLLexer;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.composer.Composer;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.parser.ParserImpl;
import org.yaml.snakeyaml.reader.StreamReader;
import org.yaml.snakeyaml.resolver.Resolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class YAMLParser implements PsiParser {
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    for (Range document : new Ranges(builder.getOriginalText().toString()).documents()) build(builder, document);
    while (!builder.eof()) builder.advanceLexer();
    file.done(root);
    return builder.getTreeBuilt();
  }

  /** The nodes of the composed documents, each made over the tokens from its start to its end. */
  private static void build(PsiBuilder builder, Range range) {
    while (!builder.eof() && builder.getCurrentOffset() < range.start) builder.advanceLexer();
    PsiBuilder.Marker marker = builder.mark();
    // Keys come out of the lexer as ordinary scalar tokens and only become SCALAR_KEY here, when
    // the tree is built, so anything that reads the lexer alone never sees SCALAR_KEY; the YAML
    // plug-in's lexer gives SCALAR_KEY tokens itself.
    if (range.scalarKey && !builder.eof() && builder.getCurrentOffset() == range.start) {
      builder.remapCurrentToken(YAMLTokenTypes.SCALAR_KEY);
      builder.advanceLexer();
    }
    for (Range child : range.children) build(builder, child);
    while (!builder.eof() && builder.getCurrentOffset() + builder.getTokenText().length() <= range.end) builder.advanceLexer();
    marker.done(range.type);
  }

  /** The value of a scalar written as that text (quotes and escapes taken off, lines folded); the text where it is none. */
  public static String scalarValue(String text) {
    if (!text.isEmpty() && text.indexOf('\n') < 0 && "'\"|>".indexOf(text.charAt(0)) < 0) return text;
    try {
      Composer composer = composer(text);
      Node node = composer.getSingleNode();
      return node instanceof ScalarNode scalar ? scalar.getValue() : text;
    }
    catch (YAMLException e) {
      return text;
    }
  }

  private static Composer composer(String text) {
    LoaderOptions options = new LoaderOptions();
    return new Composer(new ParserImpl(new StreamReader(text), options), new Resolver(), options);
  }

  private static final class Range {
    final IElementType type;
    final int start;
    final int end;
    final List<Range> children;
    /** A key/value pair whose key is one scalar token (SCALAR_KEY). */
    boolean scalarKey;

    Range(IElementType type, int start, int end, List<Range> children) {
      this.type = type;
      this.start = start;
      this.end = end;
      this.children = children;
    }
  }

  private static final class Ranges {
    private final String myText;
    private final int[] myOffsets;
    private final Set<Node> mySeen = Collections.newSetFromMap(new IdentityHashMap<>());

    Ranges(String text) {
      myText = text;
      myOffsets = YAMLLexer.charOffsets(text);
    }

    List<Range> documents() {
      List<Range> result = new ArrayList<>();
      try {
        Composer composer = composer(myText);
        while (composer.checkNode()) {
          Range value = node(composer.getNode());
          if (value != null) result.add(new Range(YAMLElementTypes.DOCUMENT, value.start, value.end, List.of(value)));
        }
      }
      catch (YAMLException e) {
        // the documents read so far are kept
      }
      return result;
    }

    private int start(Node node) {
      return YAMLLexer.offset(myOffsets, node.getStartMark());
    }

    private int end(Node node) {
      return YAMLLexer.offset(myOffsets, node.getEndMark());
    }

    /** The range of a node; null for an empty scalar and for an alias' node met again. */
    private Range node(Node node) {
      if (!mySeen.add(node)) return null;
      if (node instanceof ScalarNode scalar) {
        if (start(node) >= end(node)) return null;
        DumperOptions.ScalarStyle style = scalar.getScalarStyle();
        IElementType type = style == DumperOptions.ScalarStyle.PLAIN ? YAMLElementTypes.SCALAR_PLAIN_VALUE
                            : style == DumperOptions.ScalarStyle.SINGLE_QUOTED || style == DumperOptions.ScalarStyle.DOUBLE_QUOTED
                              ? YAMLElementTypes.SCALAR_QUOTED_STRING : YAMLElementTypes.SCALAR_TEXT_VALUE;
        return new Range(type, start(node), end(node), List.of());
      }
      if (node instanceof SequenceNode sequence) {
        boolean flow = sequence.getFlowStyle() == DumperOptions.FlowStyle.FLOW;
        List<Range> items = new ArrayList<>();
        for (Node child : sequence.getValue()) {
          Range value = node(child);
          if (flow) {
            if (value != null) items.add(new Range(YAMLElementTypes.SEQUENCE_ITEM, value.start, value.end, List.of(value)));
            continue;
          }
          int dash = value != null ? value.start : start(child);
          int i = dash - 1;
          while (i >= 0 && Character.isWhitespace(myText.charAt(i))) i--;
          if (i >= 0 && myText.charAt(i) == '-') dash = i;
          items.add(new Range(YAMLElementTypes.SEQUENCE_ITEM, dash, value != null ? value.end : dash + 1,
                              value != null ? List.of(value) : List.of()));
        }
        if (flow) return new Range(YAMLElementTypes.ARRAY, start(node), end(node), items);
        if (items.isEmpty()) return null;
        return new Range(YAMLElementTypes.SEQUENCE, items.get(0).start, items.get(items.size() - 1).end, items);
      }
      MappingNode mapping = (MappingNode)node;
      boolean flow = mapping.getFlowStyle() == DumperOptions.FlowStyle.FLOW;
      List<Range> pairs = new ArrayList<>();
      for (NodeTuple tuple : mapping.getValue()) {
        Range key = node(tuple.getKeyNode());
        Range value = node(tuple.getValueNode());
        int keyEnd = key != null ? key.end : start(tuple.getKeyNode());
        int end = keyEnd;
        while (end < myText.length() && (myText.charAt(end) == ' ' || myText.charAt(end) == '\t')) end++;
        end = end < myText.length() && myText.charAt(end) == ':' ? end + 1 : keyEnd;
        if (value != null) end = value.end;
        int start = key != null ? key.start : value != null ? value.start : start(tuple.getKeyNode());
        if (end <= start) continue;
        boolean scalarKey = key != null && tuple.getKeyNode() instanceof ScalarNode;
        List<Range> children = new ArrayList<>();
        if (key != null && !scalarKey) children.add(key);
        if (value != null) children.add(value);
        Range pair = new Range(YAMLElementTypes.KEY_VALUE_PAIR, start, end, children);
        pair.scalarKey = scalarKey;
        pairs.add(pair);
      }
      if (flow) return new Range(YAMLElementTypes.HASH, start(node), end(node), pairs);
      if (pairs.isEmpty()) return null;
      return new Range(YAMLElementTypes.MAPPING, pairs.get(0).start, pairs.get(pairs.size() - 1).end, pairs);
    }
  }
}
