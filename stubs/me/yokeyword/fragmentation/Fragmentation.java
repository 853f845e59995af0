// Stand-in for the Fragmentation library (me.yokeyword), written for this app: entry to the global settings.
package me.yokeyword.fragmentation;

public class Fragmentation {
    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }
}
