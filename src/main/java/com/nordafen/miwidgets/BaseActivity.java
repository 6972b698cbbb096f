package com.nordafen.miwidgets;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;

/**
 * Activity base: messages and the tap targets of the toolbar tour.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public void showMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * A target on the toolbar's view of a menu item, or null while the item has no view there
     * (hidden, or in the overflow menu).
     */
    public TapTarget menuItemTapTarget(Toolbar toolbar, int itemId, int targetId, int title, int body) {
        return tapTarget(toolbar.findViewById(itemId), targetId, title, body);
    }

    /**
     * A target on the toolbar's navigation button, or null when the toolbar shows none.
     */
    public TapTarget navigationTapTarget(Toolbar toolbar, int targetId, int title, int body) {
        View navigation = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (toolbar.getNavigationIcon() != null && child instanceof android.widget.ImageButton
                    && ((android.widget.ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                navigation = child;
            }
        }
        return tapTarget(navigation, targetId, title, body);
    }

    private TapTarget tapTarget(View view, int targetId, int title, int body) {
        return view == null ? null : TapTarget.forView(view, getString(title), getString(body)).id(targetId);
    }
}
