// Stand-in for the Fragmentation library's FragmentAnimator. The stand-in does not animate.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
