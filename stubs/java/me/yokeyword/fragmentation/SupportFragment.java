// Stand-in for the Fragmentation library's SupportFragment: start/pop on the support FragmentManager's back stack.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

/**
 * Starts, hides and pops fragments with plain FragmentManager transactions, each started fragment
 * entering the back stack under its class name; unlike the library, no transition animation plays,
 * since the stub animators do nothing.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    private static final String TAG = "Fragmentation";

    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    public void start(ISupportFragment toFragment) {
        add(getFragmentManager(), getId(), this, toFragment);
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        FragmentManager fm = managerHolding(targetFragmentClass);
        if (fm == null) {
            return;
        }
        popTo(fm, targetFragmentClass, includeTargetFragment);
        if (afterPopTransactionRunnable != null) {
            afterPopTransactionRunnable.run();
        }
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = managerHolding(targetFragmentClass);
        if (fm == null) {
            return;
        }
        Fragment target = (Fragment) first(fm, targetFragmentClass);
        int containerId = target.getId();
        popTo(fm, targetFragmentClass, includeTargetFragment);
        add(fm, containerId, target.isAdded() ? target : null, toFragment);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return first(getChildFragmentManager(), fragmentClass);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            ft.add(containerId, fragment, fragment.getClass().getName() + i);
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction().show((Fragment) showFragment);
        if (showFragment != hideFragment) {
            ft.hide((Fragment) hideFragment);
        }
        ft.commit();
    }

    static <T> T first(FragmentManager fm, Class<T> fragmentClass) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    // The manager holding a fragment of that class: this fragment's own, then each ancestor's.
    private FragmentManager managerHolding(Class<?> fragmentClass) {
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            FragmentManager fm = f.getFragmentManager();
            if (fm != null && first(fm, fragmentClass) != null) {
                return fm;
            }
        }
        Log.w(TAG, "popTo: no fragment of " + fragmentClass.getName() + " in this stack");
        return null;
    }

    private static void popTo(FragmentManager fm, Class<?> fragmentClass, boolean includeTargetFragment) {
        String name = fragmentClass.getName();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStackImmediate(name, includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                return;
            }
        }
        // A root fragment is not on the back stack: pop everything, the root stays.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private static void add(FragmentManager fm, int containerId, Fragment hideFragment, ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().add(containerId, (Fragment) toFragment, tag);
        if (hideFragment != null) {
            ft.hide(hideFragment);
        }
        ft.addToBackStack(tag).commit();
    }
}
