package com.manager.explorer.pop.app.cleaner;

import android.content.Context;

import com.manager.explorer.biz.cards.cardfactory.CardAdapter;

/**
 * The list shown after a clean-up: its rows and cards, and the size the clean-up freed, which
 * the share card puts in its text.
 */
public abstract class CleanerResultAdapter<T> extends CardAdapter<T> {
    protected long cleanedSize;

    public CleanerResultAdapter(Context context) {
        super(context);
    }

    public long getCleanedSize() {
        return cleanedSize;
    }
}
