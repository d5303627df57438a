// Stand-in for the Kotlin string helper (obfuscated d3.n) that starts a message from five parts.
package d3;

public final class n {
    public static StringBuilder b(String a, String b, String c, String d, String e) {
        StringBuilder builder = new StringBuilder();
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        builder.append(e);
        return builder;
    }
}
