package com.jetbrains.appengine.index;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.jetbrains.appengine.lang.gql.psi.GqlCompare;
import com.jetbrains.appengine.lang.gql.psi.GqlIn;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;
import com.jetbrains.appengine.lang.gql.psi.SortOrder;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.appengine.util.YamlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

/**
 * The composite index a GQL query needs, the indexes the module's index.yaml defines, and the YAML definition of an
 * index.
 */
public final class GqlQueryIndexManager {
  private GqlQueryIndexManager() {
  }

  /**
   * Equality (and IN) filter properties first, then the inequality property, then the sort orders (an equality
   * property's own sort order drops out: the filter fixes its value). The built-in
   * indexes serve queries with equality filters only, and queries on one property without an ancestor: for them
   * (and for a query without a kind) the result is null.
   */
  @Nullable
  public static QueryIndex getIndex(@NotNull GqlQuery query) {
    final String kind = query.getKind();
    if (kind == null) return null;
    final Set<String> equalityProperties = new LinkedHashSet<>();
    String inequalityProperty = null;
    for (GqlCompare condition : query.getConditions()) {
      final String property = condition.getProperty();
      if (property == null) continue;
      // IN counts as an equality filter.
      if (condition.isEqual() || condition instanceof GqlIn) {
        equalityProperties.add(property);
      }
      else if (inequalityProperty == null) {
        inequalityProperty = property;
      }
    }
    final List<Pair<String, SortOrder>> orders = new ArrayList<>(query.getOrders());
    // Example: WHERE a = 1 ORDER BY a, b keeps only the order on b.
    orders.removeIf(order -> equalityProperties.contains(order.first));
    // The inequality property must lead the sort orders: it is put first, ascending, unless an
    // order on it already leads. Example: x > 1 ORDER BY y gives x ASC, then y.
    if (inequalityProperty != null && (orders.isEmpty() || !inequalityProperty.equals(orders.get(0).first))) {
      orders.add(0, Pair.create(inequalityProperty, SortOrder.ASC));
    }
    if (orders.isEmpty()) return null;
    // Example: a kind with only ORDER BY a and no ancestor gives null.
    if (equalityProperties.isEmpty() && orders.size() == 1 && !query.hasAncestor()) return null;
    final List<Pair<String, SortOrder>> properties = new ArrayList<>();
    // Equality properties keep the order of their filters, all ascending.
    for (String property : equalityProperties) {
      properties.add(Pair.create(property, SortOrder.ASC));
    }
    properties.addAll(orders);
    return new QueryIndex(kind, query.hasAncestor(), properties);
  }

  /**
   * The indexes under "indexes:" in the module's index.yaml; null when there is no such file.
   */
  @Nullable
  public static Set<QueryIndex> getIndexes(@NotNull Module module) {
    final YAMLFile file = AppEngineUtil.getIndex(module, false);
    if (file == null) return null;
    final Set<QueryIndex> result = new HashSet<>();
    final YAMLKeyValue indexes = YAMLUtil.getQualifiedKeyInFile(file, "indexes");
    // A file without an indexes key gives an empty set, not null.
    if (indexes == null) return result;
    for (YAMLSequenceItem item : YamlUtil.getSequenceValue(indexes)) {
      final YAMLKeyValue kind = YAMLUtil.findKeyInProbablyMapping(item.getValue(), "kind");
      if (kind == null) continue;
      final YAMLKeyValue ancestor = YAMLUtil.findKeyInProbablyMapping(item.getValue(), "ancestor");
      final List<Pair<String, SortOrder>> properties = new ArrayList<>();
      final YAMLKeyValue propertyList = YAMLUtil.findKeyInProbablyMapping(item.getValue(), "properties");
      if (propertyList != null) {
        for (YAMLSequenceItem property : YamlUtil.getSequenceValue(propertyList)) {
          final YAMLKeyValue name = YAMLUtil.findKeyInProbablyMapping(property.getValue(), "name");
          if (name == null) continue;
          final YAMLKeyValue direction = YAMLUtil.findKeyInProbablyMapping(property.getValue(), "direction");
          // Any direction starting with desc, in any case, is descending; a missing or other
          // direction is ascending.
          final boolean descending = direction != null && direction.getValueText().trim().toLowerCase().startsWith("desc");
          properties.add(Pair.create(name.getValueText().trim(), descending ? SortOrder.DESC : SortOrder.ASC));
        }
      }
      // Only "yes", in any case, sets ancestor.
      final boolean hasAncestor = ancestor != null && "yes".equalsIgnoreCase(ancestor.getValueText().trim());
      result.add(new QueryIndex(kind.getValueText().trim(), hasAncestor, properties));
    }
    return result;
  }

  /**
   * The index as an item of the "indexes:" list of index.yaml, ending with a line break.
   */
  @NotNull
  public static String getDefinition(@NotNull QueryIndex index) {
    final StringBuilder result = new StringBuilder();
    result.append("- kind: ").append(index.getKind()).append('\n');
    if (index.isAncestor()) {
      result.append("  ancestor: yes\n");
    }
    // The properties header is written even when the list is empty.
    result.append("  properties:\n");
    for (Pair<String, SortOrder> property : index.getProperties()) {
      result.append("  - name: ").append(property.first).append('\n');
      // Ascending properties get no direction line, matching the ascending default getIndexes
      // assumes.
      if (property.second == SortOrder.DESC) {
        result.append("    direction: desc\n");
      }
    }
    return result.toString();
  }
}
