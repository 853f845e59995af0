// Stand-in for the Fragmentation library (me.yokeyword), written for this app: the transition choice (this stand-in does not animate).
package me.yokeyword.fragmentation.anim;

/**
 * Empty here; the library's FragmentAnimator holds the enter, exit, pop-enter and pop-exit
 * animations.
 */
public class FragmentAnimator {
}
