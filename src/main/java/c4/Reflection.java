/*
 * Holds one shared ReflectionFactory, chosen once when the class initialises: the full Kotlin
 * reflection implementation if it can be loaded and cast, otherwise the base factory. It also
 * holds a shared empty KClass array.
 */
package c4;

import kotlin.jvm.internal.ReflectionFactory;
import kotlin.reflect.KClass;

public final class Reflection {

      public static final ReflectionFactory factory;

      public static final KClass[] EMPTY_K_CLASS_ARRAY;

      static {
        ReflectionFactory implementation = null;
        // Only these four exception types are caught; any other failure escapes from class
        // initialisation.
        try {
          // Try to load the reflection implementation class
          implementation = (ReflectionFactory) Class.forName(
            "kotlin.reflect.jvm.internal.ReflectionFactoryImpl"
          ).newInstance();
        }
        catch (ClassCastException e) {}
        catch (ClassNotFoundException e) {}
        catch (InstantiationException e) {}
        catch (IllegalAccessException e) {}
        // Any of the four caught failures leaves implementation null, which falls back to a plain ReflectionFactory.
        factory = implementation != null ? implementation : new ReflectionFactory();

        // One shared empty array, never null.
        EMPTY_K_CLASS_ARRAY = new KClass[0];
      }
    }
