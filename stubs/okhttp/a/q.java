package a;

/** Stand-in for a type of the obfuscated HTTP library that com.a.a.a.b.s only names. */
public interface q {
}
