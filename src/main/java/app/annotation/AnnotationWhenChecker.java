package app.annotation;

import java.lang.annotation.Annotation;

import javax.annotation.Nonnull;
import javax.annotation.meta.When;

/**
 * Gives the When that applies to a value under one annotation instance; actualValue may be null.
 */
public interface AnnotationWhenChecker<A extends Annotation> {
  /**
   * Resolve the When for an instance of the Annotation and a value.
   *
   * @param annotation An instance of the Annotation
   * @param actualValue The value to check
   * @return The When value
   */
  @Nonnull
  When resolve(@Nonnull A annotation, Object actualValue);

}
