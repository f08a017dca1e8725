package com.telrorex.hhcx.wangyi.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrorex.hhcx.R;

/**
 * Base of the customer-service screens: puts a title bar (back area, the activity's title, a menu
 * area on the right) above the layout given to setContentView. Subclasses add menu entries to the
 * menu area with addImageMenu, or hand a container to addViewMenu (e.g. the control bar that the
 * Qiyu service fragment fills).
 */
public abstract class BaseServiceActivity extends AppCompatActivity {

    private TextView titleView;
    private LinearLayout menuArea;

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        // The given layout is wrapped in a vertical root, with the title bar on top and the
        // content below.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The status bar may be transparent (StatusBarUtil.setTransparent): keep the title bar below it.
        root.setFitsSystemWindows(true);

        View titleBar = inflater.inflate(R.layout.title_bar, root, false);
        root.addView(titleBar);
        View content = inflater.inflate(layoutResID, root, false);
        // Height 0 with weight 1 lets the content fill whatever height the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);

        // These lookups happen only here. titleView and menuArea stay null until setContentView
        // runs, which is why the menu helpers must be called after it.
        titleView = titleBar.findViewById(R.id.tv_title_bar_title);
        menuArea = titleBar.findViewById(R.id.ll_title_bar_menu_area);
        titleView.setText(getTitle());
        titleBar.findViewById(R.id.ll_title_bar_back_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like the system back key, so any onBackPressed override applies.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A title change before setContentView has no view to update yet. setContentView then
        // reads it through getTitle().
        if (titleView != null) titleView.setText(title);
    }

    /**
     * Adds an image button with the given drawable to the title bar's menu area and returns it, for
     * the caller to set its click listener. Call after setContentView.
     */
    protected View addImageMenu(int drawableRes) {
        View menu = getLayoutInflater().inflate(R.layout.title_bar_menu_image, menuArea, false);
        ImageView image = menu.findViewById(R.id.iv_title_bar_menu);
        image.setImageResource(drawableRes);
        menuArea.addView(menu);
        return menu;
    }

    /**
     * Puts the given container into the title bar's menu area (after the menus already there), so
     * whatever is later added to it shows in the title bar. Call after setContentView.
     */
    protected void addViewMenu(LinearLayout container) {
        // A view can have only one parent, so it is detached first or addView would throw.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        menuArea.addView(container, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
