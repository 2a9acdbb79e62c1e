/*
 * Base for custom LinearLayouts that wire their children in one hook.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout inflated from a layout: initView runs once its children are inflated, after the
 * subclass's constructor has set its fields.
 */
public abstract class NXPLinearLayout extends LinearLayout {

    public NXPLinearLayout(Context context) {
        super(context);
    }

    public NXPLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate fires only when the view is inflated from XML, so a layout built with
        // new in code never runs initView.
        initView();
    }

    /**
     * Looks up the inflated children and wires them.
     */
    protected abstract void initView();
}
