// Stand-in for the Fragmentation library (me.yokeyword), written for this app: ISupportFragment.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    boolean onBackPressed();

    void onVisible();
}
