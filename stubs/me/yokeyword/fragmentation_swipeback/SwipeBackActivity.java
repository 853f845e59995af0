// Stand-in for the Fragmentation library (me.yokeyword, swipeback part), written for this app: the host activity of swipe-back pages.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Empty here; the library's SwipeBackActivity also lets the activity itself be swiped back.
 */
public class SwipeBackActivity extends SupportActivity {
}
