/*
 * Base for screens that own a root view. The constructor either inflates the subclass layout
 * through a themed inflater or finds that layout inside a given parent. The helpers then read
 * views, strings and the activity through that root and context. getLayoutResId is called during
 * construction, before subclass fields are set, so it must not depend on them.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;

public abstract class BaseView {
    public final Context context;
    protected final LayoutInflater inflater;
    protected final View rootView;
    protected BaseView.Callback callback;

    public BaseView(Context context) {
        // Inflates with no parent, so the inflated layout itself becomes rootView.
        this(context, null, true);
    }

    public BaseView(Context context, ViewGroup rootView, boolean inflateLayout) {
        this.context = context;
        this.inflater = ThemedLayoutInflater.wrap(this.getContext());
        if (inflateLayout) {
            // With a non-null parent, inflate attaches the layout and returns the parent, so
            // rootView is the parent rather than the layout.
            this.rootView = this.inflater.inflate(this.getLayoutResId(), rootView);
        } else {
            // The layout id is looked up as a view inside the given parent; the parent itself is used if it is absent.
            View view = rootView.findViewById(this.getLayoutResId());
            // In this branch rootView must be non-null, because findViewById is called on it
            // directly.
            this.rootView = view != null ? view : rootView;
        }

    }

    protected abstract int getLayoutResId();

    protected <T extends View> T findViewById(int id) {
        return this.rootView.findViewById(id);
    }

    protected String getStringRes(int resId) {
        return this.context.getString(resId);
    }

    protected CharSequence getTextRes(int resId) {
        return this.context.getText(resId);
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Any exception from startActivity, such as no matching activity, is swallowed and the call
     * simply returns.
     */
    public void startSafely(Intent i) {
        try {
            this.context.startActivity(i);
        } catch (Exception e) {
        }

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return this.context;
    }

    public Activity getActivity() {
        // Null for any non-Activity context, such as an application context.
        return this.context instanceof Activity ? (Activity) this.context : null;
    }

    public interface Callback {
        void onResult(Object result);
    }
}
