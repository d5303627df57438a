package c4;

public final class f {

      public static final g_2 a;

      public static final g4.a_2[] b;

      static {
        g_2 factory = null;
        try {
          // Try to load the reflection implementation class
          factory = (g_2) Class.forName(
            "kotlin.reflect.jvm.internal.ReflectionFactoryImpl"
          ).newInstance();
        }
        catch (ClassCastException e) {}
        catch (ClassNotFoundException e) {}
        catch (InstantiationException e) {}
        catch (IllegalAccessException e) {}
        // Any of the four caught failures leaves factory null, which falls back to a plain g_2.
        a = factory != null ? factory : new g_2();

        // One shared empty array, never null.
        b = new g4.a_2[0];
      }
    }
