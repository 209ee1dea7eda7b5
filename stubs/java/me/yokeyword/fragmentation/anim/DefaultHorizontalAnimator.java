// Stand-in for the Fragmentation library's DefaultHorizontalAnimator. The stand-in does not animate.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
