// Stand-in for the Fragmentation library (me.yokeyword), written for this app: a fragment stack on the support FragmentManager.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.List;

public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** Called when this fragment becomes visible to the user. */
    @Override
    public void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShownInTree()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed() && isShownInTree()) {
            dispatchVisible();
        }
    }

    private boolean isShownInTree() {
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.isHidden()) {
                return false;
            }
        }
        return true;
    }

    private void dispatchVisible() {
        onVisible();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && !child.isHidden()) {
                ((SupportFragment) child).dispatchVisible();
            }
        }
    }

    /** Adds all fragments to the child FragmentManager (no back stack) and shows only fragments[showPosition]. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(containerId, (Fragment) fragments[i]);
            if (i != showPosition) {
                ft.hide((Fragment) fragments[i]);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .show((Fragment) show)
                .hide((Fragment) hide)
                .commitNowAllowingStateLoss();
    }

    /** Finds a child fragment of exactly this class. */
    public <T extends ISupportFragment> T findChildFragment(Class<T> cls) {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f.getClass() == cls) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Puts target on top of this fragment, in the same FragmentManager and container, on the back stack. */
    public void start(ISupportFragment target) {
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .add(getId(), (Fragment) target)
                .hide(this)
                .addToBackStack(target.getClass().getName())
                .commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /** launchMode 0 = standard, 1 = single top, 2 = single task (pops back to an existing fragment of the same class). */
    public void start(ISupportFragment target, int launchMode) {
        FragmentManager fm = getFragmentManager();
        List<Fragment> fs = fm.getFragments();
        Fragment top = fs.get(fs.size() - 1);
        Fragment found = null;
        for (Fragment f : fs) {
            if (f.getClass() == target.getClass()) {
                found = f;
            }
        }
        if (launchMode == 0 || found == null || (launchMode == 1 && found != top)) {
            start(target);
            return;
        }
        // When single task finds an existing fragment, or single top finds it on top, target is
        // never added and the kept fragment gets no notice; the library then calls onNewBundle on
        // the kept fragment.
        while (top != found && fm.popBackStackImmediate()) {
            fs = fm.getFragments();
            top = fs.get(fs.size() - 1);
        }
    }

    public void pop() {
        getFragmentManager().popBackStackImmediate();
    }

    /** A removed page slides out to the right; as in the library, it stays attached until the slide ends. */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering and merely hidden pages get no animation here, while the library's horizontal
        // animator also slides entering pages in.
        if (enter || !isRemoving()) {
            return null;
        }
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        out.setDuration(300);
        return out;
    }
}
