package com.ug.sdk.ui.dialog.BaseDialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ug.sdk.common.utils.ScreenUtil;

/**
 * Base of the SDK's dialogs. Subclasses call super.onCreateView and then inflate their layout;
 * initView runs once the view exists. The dialog has no title and keeps the game full screen.
 * A dialog fragment gets no container (it is null), so inflating with attachToRoot=true just
 * returns the inflated view.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity _context;

    public BaseDialogFragment() {
    }

    public BaseDialogFragment(Activity context) {
        _context = context;
    }

    protected abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity that shows the dialog; one that the system re-creates through the
        // no-argument constructor gets it here too.
        _context = getActivity();
        // The dialog exists by now and has no content yet, so the title can still be removed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getDialog().getWindow().getDecorView();
        ScreenUtil.hideBottomUIMenu(decorView);
        // Hides the system bars again whenever they come back while the dialog is open.
        ScreenUtil.systemVisbleChange(decorView);
        // Only the dialog's own buttons close it, so each closing goes through its dismiss().
        setCancelable(false);
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
