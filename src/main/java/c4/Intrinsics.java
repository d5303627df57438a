/*
 * Null checks that throw NullPointerException, plus concatenation and null-tolerant equality
 * helpers. Each check builds its exception, passes it to sanitizeStackTrace and then throws, so
 * the first reported frame belongs to the check's caller. checkNotNullParameter also reads its own
 * call stack to name the method whose parameter was null.
 */
package c4;

import java.util.Arrays;

/**
 * Helpers that throw NullPointerException with the stack trace trimmed so it starts at the caller
 * rather than inside this class.
 */
public final class Intrinsics {

	// Drops every stack frame up to and including the last one from this class
	public static void sanitizeStackTrace(RuntimeException e) {
		StackTraceElement[] elements = e.getStackTrace();
		String className = Intrinsics.class.getName();
		int l = elements.length;
		// Starting at -1 keeps the whole trace when no frame from this class is present, since the
		// copy then starts at index 0.
		int currentPos = -1;
		// Keeps the last matching frame, so nested calls within this class are all removed.
		for (int i = 0; i < l; i++) {
			if (className.equals(elements[i].getClassName())) {
				currentPos = i;
			}
		}
		// For a trace [Intrinsics, x.Y, Intrinsics, app.Caller], currentPos ends at 2 and only
		// app.Caller is kept.
		e.setStackTrace(Arrays.copyOfRange(elements, currentPos + 1, l));
	}

	public static String stringPlus(Object o, String param) {
		// param comes first and o second; a null o appends the text "null".
		return param + o;
	}

	public static void checkNotNullParameter(Object p, String paramName) {
		if (p == null) {
			// Frame 0 of a new Throwable is this method, so frame 1 is the method whose parameter is null.
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			NullPointerException e = new NullPointerException(
				"Parameter specified as non-null is null: method " + caller.getClassName() + "."
					+ caller.getMethodName() + ", parameter " + paramName);
			sanitizeStackTrace(e);
			throw e;
		}
	}

	public static void checkNotNullExpressionValue(Object p, String paramName) {
		if (p == null) {
			// The message is the given name plus fixed text, with no lookup of the caller.
			NullPointerException e = new NullPointerException(paramName + " must not be null");
			sanitizeStackTrace(e);
			throw e;
		}
	}

	public static boolean areEqual(Object first, Object second) {
		// Two nulls count as equal; a null first argument never calls equals.
		return first == null ? second == null : first.equals(second);
	}

	public static void checkNotNull(Object p) {
		if (p == null) {
			NullPointerException e = new NullPointerException();
			sanitizeStackTrace(e);
			throw e;
		}
	}

}
