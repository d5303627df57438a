/*
 * JUnit tests for the c4 helpers. They check that the null checks report the caller as the top
 * frame with the expected messages, and that areEqual handles nulls and value equality. They check
 * that sanitizeStackTrace trims only through the last Intrinsics frame, and that Lambda.toString
 * drops the Kotlin function prefix only when it is present.
 */
package c4;

import static org.junit.Assert.*;

import java.util.function.Supplier;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class HelpersTest {
    /** A method of the app's kind whose parameter is declared non-null. */
    static void open(Object file) {
        // Once the trace is trimmed, this method is the top frame of the thrown exception, which
        // the first test checks by method name.
        Intrinsics.checkNotNullParameter(file, "file");
    }

    static class Length extends Lambda<Integer> implements Function1<String, Integer> {
        public Integer invoke(String s) {
            return s.length();
        }
    }

    static class Plain extends Lambda<String> implements Supplier<String> {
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
        e = assertThrows(NullPointerException.class, () -> Intrinsics.checkNotNullExpressionValue(null, "name"));
        assertEquals("name must not be null", e.getMessage());
        assertEquals(HelpersTest.class.getName(), e.getStackTrace()[0].getClassName());
        assertTrue(Intrinsics.areEqual(null, null));
        assertFalse(Intrinsics.areEqual(null, "a"));
        // new String makes a distinct object, so this passes through equals and not through
        // reference identity.
        assertTrue(Intrinsics.areEqual(new String("a"), "a"));
        assertEquals("Function1<java.lang.String, java.lang.Integer>", new Length().toString());
    }

    @Test
    public void traceTrimmingAndToStringBranches() {
        RuntimeException e = new RuntimeException();
        // An exception made here has no Intrinsics frame, so its length is the baseline that
        // trimming must leave unchanged.
        int frames = e.getStackTrace().length;
        Intrinsics.sanitizeStackTrace(e);
        assertEquals("no frame of Intrinsics: the whole trace stays", frames, e.getStackTrace().length);
        String d = Intrinsics.class.getName();
        // Two Intrinsics frames with a foreign frame between them: trimming has to go past the
        // last one, which leaves just app.Caller.
        e.setStackTrace(new StackTraceElement[] {new StackTraceElement(d, "c", null, 1), new StackTraceElement("x.Y", "z", null, 2),
                new StackTraceElement(d, "e", null, 3), new StackTraceElement("app.Caller", "m", null, 4)});
        Intrinsics.sanitizeStackTrace(e);
        assertEquals("up to the last frame of Intrinsics", "app.Caller", e.getStackTrace()[0].getClassName());
        assertEquals(1, e.getStackTrace().length);
        e = assertThrows(NullPointerException.class, () -> Intrinsics.checkNotNull(null));
        assertEquals(HelpersTest.class.getName(), e.getStackTrace()[0].getClassName());
        assertEquals("not a Kotlin function: the name stays whole", "java.util.function.Supplier<java.lang.String>", new Plain().toString());
    }
}
