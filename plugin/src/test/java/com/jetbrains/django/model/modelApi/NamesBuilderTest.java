package com.jetbrains.django.model.modelApi;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The names a URL under namespaced include()s is reversed by: one namespace of each level, outer first.
 */
class NamesBuilderTest {
  @Test
  void eachLevelContributesEachOfItsNamespaces() {
    // Each outer namespace pairs with each inner one: 2 × 1 gives two names, outer level first.
    assertEquals(Set.of("shop:cart:detail", "store:cart:detail"),
                 NamesBuilder.buildNames("detail", List.of(List.of("shop", "store"), List.of("cart"))));
    // With no levels, the bare URL name is the only name.
    assertEquals(Set.of("detail"), NamesBuilder.buildNames("detail", List.of()));
  }
}
