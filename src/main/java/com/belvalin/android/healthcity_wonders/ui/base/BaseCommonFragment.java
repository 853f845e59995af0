/*
 * Base class for swipe-back pages. It keeps the attached Context for subclasses and one
 * CompositeDisposable per page, whose subscriptions are cancelled when the fragment is destroyed.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * base fragment: swipe back, context and the subscriptions of this page
 */
public class BaseCommonFragment extends SwipeBackFragment {

    protected Context context;
    /**
     * Subclasses add their subscriptions here. clear() in onDestroy disposes them but leaves the
     * container usable for later additions.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private boolean showBack = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear, not dispose: TabConfig reuses its tab fragments
        compositeDisposable.clear();
    }
}
