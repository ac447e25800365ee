/*
 * Wraps a LayoutInflater so inflation is delegated to the original inflater, then, when the
 * inflater's context is a BaseController and the current theme is not the default, restyles the
 * result with ThemeDecorator. cloneInContext clones the delegate and wraps the clone again, and
 * wrap reuses an existing themed inflater.
 */
package com.manager.explorer.pop.esclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.BaseController;

public class ThemedLayoutInflater extends LayoutInflater {

    /**
     * Inflation is done by this wrapped inflater, not by the superclass.
     */
    private LayoutInflater delegate;

    public ThemedLayoutInflater(LayoutInflater original, Context newContext) {

        // 父类默认的Factory处理
        super(original, newContext);
        delegate = original;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {

        // Clones are wrapped again so inflaters derived from this one keep applying the theme.
        LayoutInflater newOriginal = delegate.cloneInContext(newContext);
        ThemedLayoutInflater newInstance = new ThemedLayoutInflater(newOriginal, newContext);

        return newInstance;
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {

        // Inflate
        View view = delegate.inflate(resource, root, attachToRoot);

        Context ctx = getContext();

        // Decoration happens only for a BaseController context under a non-default theme;
        // otherwise the delegate's view is returned unchanged.
        if (ctx instanceof BaseController) {

            // 当前不是默认主题，则继续设置当前主题的样式
            if (!ThemeManager.getInstance().isDefaultTheme()) {
                ThemeDecorator themeDecorator = new ThemeDecorator((BaseController) ctx);

                // 对View设置当前主题样式
                themeDecorator.apply(resource, view);
            }
        }

        return view;
    }

    public static ThemedLayoutInflater wrap(Context ctx) {

        // Reuses the context's inflater when it is already themed instead of wrapping it twice.
        LayoutInflater inflater = LayoutInflater.from(ctx);
        if (inflater instanceof ThemedLayoutInflater) {
            return (ThemedLayoutInflater) inflater;
        }

        return new ThemedLayoutInflater(inflater, ctx);
    }

}
