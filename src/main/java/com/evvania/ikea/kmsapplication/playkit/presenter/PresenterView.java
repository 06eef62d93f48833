/*
 * Container view that inflates the presenter_container layout into itself. All three constructors
 * chain to the three-argument one, so inflation happens whichever constructor creates the view.
 */
package com.evvania.ikea.kmsapplication.playkit.presenter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.evvania.ikea.kmsapplication.R;

public class PresenterView extends ConstraintLayout{

    public PresenterView(Context context) {
        this(context, null);
    }

    public PresenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the inflated children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.presenter_container, this);

        initPresentationViews();
    }

    /**
     * Empty; called after inflation but does no work.
     */
    private void initPresentationViews() {

    }

}
