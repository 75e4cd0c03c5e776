/*
 * Asks every registered `PyKnownDecoratorProvider` to map `classonlymethod` and `staticmethod`.
 * The test expects exactly one provider, mapping the first to `classmethod` and the second to
 * nothing.
 */
package com.jetbrains.django.urls;

import com.jetbrains.python.psi.PyKnownDecoratorProvider;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Django's classonlymethod is known as classmethod, through the registered provider. */
class DjangoKnownDecoratorTest {
  @Test
  void classonlymethodIsClassmethod() {
    HostFixture.project();
    List<String> known = new ArrayList<>();
    for (PyKnownDecoratorProvider provider : PyKnownDecoratorProvider.EP_NAME.getExtensionList()) {
      // String concatenation prints a null answer as "null".
      known.add(provider.toKnownDecorator("classonlymethod") + "," + provider.toKnownDecorator("staticmethod"));
    }
    assertEquals(List.of("classmethod,null"), known);
  }
}
