package com.tortador.mr100.view;

import android.content.Context;
import android.view.View;

/**
 * One row of a BaseListAdapter list: it makes its view and shows its item in it.
 */
public interface ItemView<T> {

    /**
     * Called before bind, which fills in the view that this returns.
     */
    View createView(Context context);

    void bind(T item);
}
