package com.pelteno.insider.inapps;

import android.view.View;

/**
 * Steps of showing an inapp once its content is built: loadContent attaches the view, invalidate
 * starts it once the content has drawn.
 */
public interface ContentLoadedListener {

    void invalidate();

    void loadContent(View view);
}
