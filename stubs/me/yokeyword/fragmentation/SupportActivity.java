// Stand-in for the Fragmentation library (me.yokeyword), written for this app: the activity that hosts the fragment stack.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    /** Adds the root fragment and puts it on the back stack, so the stack holds [root, pages...]. */
    public void loadRootFragment(int containerId, ISupportFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .add(containerId, (Fragment) fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Nothing in these classes reads the returned animator, whereas the library applies it to page
     * transitions.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (dispatchBack(fm)) {
            return;
        }
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
        } else {
            finish();
        }
    }

    /** Asks the top visible fragment (its visible children first) to handle the back key. */
    private static boolean dispatchBack(FragmentManager fm) {
        List<Fragment> fs = fm.getFragments();
        for (int i = fs.size() - 1; i >= 0; i--) {
            Fragment f = fs.get(i);
            if (f instanceof ISupportFragment && !f.isHidden()) {
                return dispatchBack(f.getChildFragmentManager()) || ((ISupportFragment) f).onBackPressed();
            }
        }
        return false;
    }
}
