package c4;

import static org.junit.Assert.*;

import java.util.function.Supplier;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class HelpersTest {
    /** A method of the app's kind whose parameter is declared non-null. */
    static void open(Object file) {
        d_2.d(file, "file");
    }

    static class Length extends e_2<Integer> implements Function1<String, Integer> {
        public Integer invoke(String s) {
            return s.length();
        }
    }

    static class Plain extends e_2<String> implements Supplier<String> {
        public String get() {
            return "";
        }
    }

    @Test
    public void nullChecksThrowFromTheCallerAndEqualityAndLambdaToString() {
        NullPointerException e = assertThrows(NullPointerException.class, () -> open(null));
        assertEquals("Parameter specified as non-null is null: method c4.HelpersTest.open, parameter file", e.getMessage());
        assertEquals("open", e.getStackTrace()[0].getMethodName());
        open("x");
        e = assertThrows(NullPointerException.class, () -> d_2.c(null, "name"));
        assertEquals("name must not be null", e.getMessage());
        assertEquals(HelpersTest.class.getName(), e.getStackTrace()[0].getClassName());
        assertTrue(d_2.a(null, null));
        assertFalse(d_2.a(null, "a"));
        assertTrue(d_2.a(new String("a"), "a"));
        assertEquals("Function1<java.lang.String, java.lang.Integer>", new Length().toString());
    }

    @Test
    public void traceTrimmingAndToStringBranches() {
        RuntimeException e = new RuntimeException();
        int frames = e.getStackTrace().length;
        d_2.e(e);
        assertEquals("no frame of d_2: the whole trace stays", frames, e.getStackTrace().length);
        String d = d_2.class.getName();
        e.setStackTrace(new StackTraceElement[] {new StackTraceElement(d, "c", null, 1), new StackTraceElement("x.Y", "z", null, 2),
                new StackTraceElement(d, "e", null, 3), new StackTraceElement("app.Caller", "m", null, 4)});
        d_2.e(e);
        assertEquals("up to the last frame of d_2", "app.Caller", e.getStackTrace()[0].getClassName());
        assertEquals(1, e.getStackTrace().length);
        e = assertThrows(NullPointerException.class, () -> d_2.b(null));
        assertEquals(HelpersTest.class.getName(), e.getStackTrace()[0].getClassName());
        assertEquals("not a Kotlin function: the name stays whole", "java.util.function.Supplier<java.lang.String>", new Plain().toString());
    }
}
