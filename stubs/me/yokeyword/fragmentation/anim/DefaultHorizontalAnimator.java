// Stand-in for the Fragmentation library (me.yokeyword), written for this app: the horizontal transition choice.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
