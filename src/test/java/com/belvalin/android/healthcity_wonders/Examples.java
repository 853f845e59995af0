package com.belvalin.android.healthcity_wonders;

/** The short examples of the library parts, run by StartTest with -Dpart=NAME. */
final class Examples {

    static void run(String part) throws Exception {
        throw new IllegalArgumentException("no example named " + part);
    }
}
