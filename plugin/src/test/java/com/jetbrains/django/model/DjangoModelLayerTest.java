/*
 * Checks two parts of the Django model layer that need no type engine: the QuerySet method table,
 * looked up by name through findQuerySetMethod, and the Meta options DjangoMeta reads from model
 * classes. The second test builds a Python file from text in memory and classifies each top-level
 * class by its Meta.
 */
package com.jetbrains.django.model;

import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.codeInsight.DjangoQuerySetMethod;
import com.jetbrains.django.codeInsight.DjangoQuerySetMethodsKt;
import com.jetbrains.django.codeInsight.DjangoQuerySetReturns;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pieces of the Django model layer that need no Python type engine: the QuerySet method table the ORM type provider
 * and the field-lookup arguments use, and the model's Meta options.
 */
class DjangoModelLayerTest {
  @Test
  void querySetMethodsTellLookupsAndResults() {
    DjangoQuerySetMethod filter = DjangoQuerySetMethodsKt.findQuerySetMethod("filter");
    DjangoQuerySetMethod create = DjangoQuerySetMethodsKt.findQuerySetMethod("create");
    // filter takes field lookups, create plain field names
    assertFalse(filter.getAcceptsKeyword());
    assertEquals(DjangoQuerySetReturns.QUERY_SET, filter.getReturns());
    assertTrue(create.getAcceptsKeyword());
    assertEquals(DjangoQuerySetReturns.MODEL, create.getReturns());
    // A name outside the table, such as save, and a null name both give null, not an entry.
    assertNull(DjangoQuerySetMethodsKt.findQuerySetMethod("save"));
    assertNull(DjangoQuerySetMethodsKt.findQuerySetMethod(null));
  }

  @Test
  void metaOptionsOfModels() {
    // createFileFromText makes an in-memory file, so no project folder on disk is needed;
    // HostFixture.project() only supplies a project for it.
    PyFile file = (PyFile)PsiFileFactory.getInstance(HostFixture.project()).createFileFromText(
      "models.py", PythonLanguage.getInstance(),
      "class Base(Model):\n    class Meta:\n        abstract = True\n\nclass Post(Base):\n    class Meta:\n        ordering = 1\n\n"
      + "class Plain(Model):\n    x = 1\n");
    List<String> found = new ArrayList<>();
    for (PyClass pyClass : file.getTopLevelClasses()) {
      DjangoMeta meta = DjangoMeta.fromModelClass(pyClass);
      // A null from fromModelClass means no Meta; otherwise isAbstract decides. Post extends the
      // abstract Base, but its own Meta has no abstract line, so it is expected to be concrete.
      found.add(pyClass.getName() + ":" + (meta == null ? "no Meta" : meta.isAbstract() ? "abstract" : "concrete"));
    }
    assertEquals(List.of("Base:abstract", "Post:concrete", "Plain:no Meta"), found);
    // findChildOfType searches below Base, so it finds the nested Meta class; isMetaClass must
    // then be true for it and false for the outer model.
    PyClass meta = PsiTreeUtil.findChildOfType(file.getTopLevelClasses().get(0), PyClass.class);
    assertTrue(DjangoMeta.isMetaClass(meta));
    assertFalse(DjangoMeta.isMetaClass(file.getTopLevelClasses().get(0)));
  }
}
