// Stand-in for the IDE host's ObjectPattern: only what this plug-in calls (objects of a class, with conditions).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.function.BiPredicate;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myClass;
  private final BiPredicate<Object, ProcessingContext> myCondition;

  protected ObjectPattern(Class<T> aClass, BiPredicate<Object, ProcessingContext> condition) {
    myClass = aClass;
    myCondition = condition;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    return myClass.isInstance(o) && myCondition.test(o, context);
  }

  protected abstract Self create(BiPredicate<Object, ProcessingContext> condition);

  @SuppressWarnings("unchecked")
  public Self with(PatternCondition<? super T> condition) {
    return create((o, context) -> myCondition.test(o, context) && condition.accepts((T)o, context));
  }

  public static final class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      this(aClass, (o, context) -> true);
    }

    private Capture(Class<T> aClass, BiPredicate<Object, ProcessingContext> condition) {
      super(aClass, condition);
    }

    @Override
    protected Capture<T> create(BiPredicate<Object, ProcessingContext> condition) {
      return new Capture<>(((ObjectPattern<T, ?>)this).myClass, condition);
    }
  }
}
