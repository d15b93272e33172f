/*
 * Base for passport activities that keeps a list of BackPressFragment objects registered through
 * the FragmentListener callbacks and ties it to page tracking. While the list is non-empty the
 * activity page counts as hidden: the first add reports pageDisappear, removing the last reports
 * pageAppear, and onResume reports pageAppear only when the list is empty. The back key goes to
 * the most recently added fragment instead of the activity.
 */
package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.youku.usercenter.passport.statistics.PageTracker;
import com.youku.usercenter.passport.fragment.BackPressFragment;
import com.youku.usercenter.passport.fragment.BaseFragment;

import java.util.ArrayList;

public class BaseActivity extends Activity implements BaseFragment.FragmentListener {

    /**
     * Created lazily on the first add; order is registration order, and the last entry receives
     * back presses.
     */
    protected ArrayList<BackPressFragment> fragments;

    public void onLastFragmentRemoved() {
        PageTracker.pageAppear(this);
    }

    public void onFirstFragmentAdded() {
        PageTracker.pageDisappear(this);
    }

    @Override
    public void addFragment(BackPressFragment fragment) {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        fragments.add(fragment);
        if (fragments.size() == 1) {
            onFirstFragmentAdded();
        }
    }

    @Override
    public void removeFragment(BackPressFragment fragment) {
        if (fragments == null || fragments.size() <= 0) {
            return;
        }

        int idx = -1;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == fragment) {
                idx = i;
                break;
            }
        }

        if (idx < 0) {
            return;
        }

        fragments.remove(idx);

        if (fragments.size() == 0) {
            onLastFragmentRemoved();
        }
    }

    protected boolean hasFragments() {
        if (fragments != null && fragments.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        if (fragments != null && fragments.size() > 0) {
            // The fragment decides what back means; the activity's default handling is skipped
            // entirely.
            fragments.get(fragments.size()-1).handleBackPressed();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageTracker.onActivityCreated(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry; clearing the list
        // does not call onLastFragmentRemoved, so pageAppear comes from the following onResume
        // instead.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (fragments != null) {
            fragments.clear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.pageDisappear(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasFragments()) {
            PageTracker.pageAppear(this);
        }
    }
}
