// Stand-in for the Fragmentation library (me.yokeyword), written for this app: ISupportFragment, under the name the app's code uses.
package me.yokeyword.fragmentation;

public interface g_2 {
    boolean onBackPressed();

    void onVisible();
}
