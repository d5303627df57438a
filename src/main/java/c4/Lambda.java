/*
 * Base class whose final toString renders a subclass by its first declared generic interface. It
 * loads Reflection first and drops the Kotlin function package prefix.
 */
package c4;

import java.io.Serializable;

/**
 * toString is final, so every subclass renders as its first declared generic interface.
 */
abstract public class Lambda<R> implements Serializable
{
  @Override
  public final String toString() {
    // Makes sure the reflection factory is loaded
    Reflection.factory.getClass();
    // Requires the concrete subclass to declare at least one interface itself, otherwise index 0
    // throws.
    String superString = getClass().getGenericInterfaces()[0].toString();
    String lambdaPrefix = "kotlin.jvm.functions.";
    // For example "kotlin.jvm.functions.Function1<A, B>" becomes "Function1<A, B>".
    if (superString.startsWith(lambdaPrefix)) {
      // Only a leading prefix is removed, so a name that contains it elsewhere is left whole.
      superString = superString.substring(lambdaPrefix.length());
    }
    Intrinsics.checkNotNullExpressionValue(superString, "renderLambdaToString(this)");
    return superString;
  }
}
