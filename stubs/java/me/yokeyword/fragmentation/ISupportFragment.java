// Stand-in for the Fragmentation library's ISupportFragment.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
