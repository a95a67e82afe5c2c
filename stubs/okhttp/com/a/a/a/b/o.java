package com.a.a.a.b;

/** Stand-in for a type of the obfuscated HTTP library that s only names. */
public class o {
}
