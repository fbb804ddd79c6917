/*
 * A Set kind whose shop section title is the videosets string resource.
 */
package ch.pelrivo.app.models;

import android.content.Context;

import ch.pelrivo.app.R;

public class VideoSet extends Set {

    @Override
    public String getSectionTitle(Context context) {
        return context.getString(R.string.shop_section_videosets_title);
    }
}
