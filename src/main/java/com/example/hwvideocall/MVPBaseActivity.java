/*
 * Base activity that fixes the setup order: onCreate runs initializeComposition and then
 * initializeData, so data loading can rely on views that are already built. showToast has the same
 * signature as LoginBaseView.showToast, so a subclass can act as that view.
 */
package com.example.hwvideocall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public abstract class MVPBaseActivity<V, P> extends Activity {

    protected Context mainContext;
    protected P mPresenter;
    protected V mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeComposition();
        initializeData();
    }

    protected abstract P createPresenter();

    protected abstract V createView();

    public abstract void initializeComposition();

    public abstract void initializeData();

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
