/*
 * Shows the video page in the inherited web view, passing the purchased products string as a query
 * parameter and sending basic-auth headers from the stored login.
 */
package ch.pelrivo.app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.pelrivo.app.R;
import ch.pelrivo.app.interfaces.Commons;
import ch.pelrivo.app.network.UrlGenerator;
import ch.pelrivo.app.utilities.SettingsManager;

import java.util.Map;

public class VideoFragment extends WebviewFragment implements Commons {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.drawer_navigation_item_video_title);

        Uri.Builder builder = Uri.parse(UrlGenerator.getVideoUrl()).buildUpon();
        // The value is read from the base activity once, so the page only knows what was owned
        // when this view was created.
        builder.appendQueryParameter(getString(R.string.query_param_app_set_ids),
                getBaseActivity().getPurchasedProductsString());
        // Assigned to the inherited url field before delegating to WebviewFragment's view
        // creation.
        url = builder.build().toString();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected Map<String, String> getHeaders() {
        return SettingsManager.getBasicAuthHeaders(getActivity());
    }
}
