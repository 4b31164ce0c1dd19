/*
 * Base fragment that tracks whether its instance state has been saved, so subclasses can check
 * isFragmentStateSaved before doing work that is not allowed after saving, such as committing
 * fragment transactions. The flag turns true in onSaveInstanceState and onStop and is cleared in
 * onViewCreated, onStart and onResume.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    private boolean mFragmentStateSaved;

    /**
     * No-op by default; subclasses may override it.
     */
    public void resetTitle() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFragmentStateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragmentStateSaved = true;
    }


    @Override
    public void onStart() {
        super.onStart();
        mFragmentStateSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentStateSaved = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also set on stop, so the flag stays true until the fragment starts again.
        mFragmentStateSaved = true;
    }

    public boolean isFragmentStateSaved() {
        return mFragmentStateSaved;
    }

}
