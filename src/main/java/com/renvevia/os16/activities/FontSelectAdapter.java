/*
 * Binds the font list to the wallpaper screen. A tapped row sets the host's fontStyle, applies
 * that asset font to its dateTimeView and moves the highlight. The qualified super call ties this
 * inner adapter to its outer activity instance.
 */
package com.renvevia.os16.activities;

import android.content.Context;
import android.graphics.Typeface;

class FontSelectAdapter extends SelectWallpaperActivity.FontListAdapter {
    final SelectWallpaperActivity hostActivity;

    FontSelectAdapter(SelectWallpaperActivity activity, Context context, int selectedPosition) {
        activity.super(context, selectedPosition);
        hostActivity = activity;
    }

    @Override
    public void onFontSelected(int position) {
        hostActivity.fontStyle = fontFiles[position];
        Typeface typeface = Typeface.createFromAsset(hostActivity.getAssets(), "fonts/" + fontFiles[position]);
        hostActivity.dateTimeView.setTypeface(typeface);
        setSelectedPosition(position);
    }
}
