/*
 * Shows the shop list of gebaerden sets and video sets grouped into sections, and keeps prices and
 * bought state current. Each resume, and each ProductsPurchasedEvent received while started,
 * fetches the products URL on an OkHttp thread; the JSON answer fills gebaerdensets and videosets,
 * getIabItems merges in store prices, owned store products and web-purchase ids, and then rebuilds
 * the adapter on the UI thread. The two lists survive recreation as Gson JSON in the saved state,
 * so onCreateView can show the last known list before the new answer arrives.
 */
package ch.pelrivo.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import ch.pelrivo.app.R;
import ch.pelrivo.app.adapter.SetSectionAdapter;
import ch.pelrivo.app.databinding.FragmentShopBinding;
import ch.pelrivo.app.events.ProductsPurchasedEvent;
import ch.pelrivo.app.interfaces.Commons;
import ch.pelrivo.app.models.GebaerdenSet;
import ch.pelrivo.app.models.Set;
import ch.pelrivo.app.models.VideoSet;
import ch.pelrivo.app.network.UrlGenerator;
import ch.pelrivo.app.utilities.SettingsManager;

import com.anjlab.android.iab.v3.SkuDetails;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.adapters.Sectionizer;
import com.mobsandgeeks.adapters.SimpleSectionAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements Commons {

    /**
     * Last list from the server; written from the network callback thread, read when building
     * views and saving state. Holds the same Set objects that later get prices and bought flags.
     */
    private ArrayList<GebaerdenSet> gebaerdensets;
    private ArrayList<VideoSet> videosets;
    /**
     * Bundle keys for the JSON copies of the two lists.
     */
    private static String GEBAERDENSETS_KEY = "GEBAERDENSETS_KEY";
    private static String VIDEOSETS_KEY = "VIDEOSETS_KEY";
    private FragmentShopBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            // A key is missing when that list was still null at save time, so it stays null and
            // the view shows only the other list or nothing.
            String gebaerdensetsData = savedInstanceState.getString(GEBAERDENSETS_KEY);
            if (gebaerdensetsData != null) {
                gebaerdensets = gson.fromJson(gebaerdensetsData, new TypeToken<List<GebaerdenSet>>(){}.getType());
            }
            String videosetsData = savedInstanceState.getString(VIDEOSETS_KEY);
            if (videosetsData != null) {
                videosets = gson.fromJson(videosetsData, new TypeToken<List<VideoSet>>(){}.getType());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // A list is written only once the server has answered; before that it stays null and no
        // key is saved.
        if (gebaerdensets != null) {
            outState.putString(GEBAERDENSETS_KEY, gson.toJson(gebaerdensets, new TypeToken<List<GebaerdenSet>>(){}.getType()));
        }
        if (videosets != null) {
            outState.putString(VIDEOSETS_KEY, gson.toJson(videosets, new TypeToken<List<VideoSet>>(){}.getType()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_shop, container, false);
        getActivity().setTitle(R.string.drawer_navigation_item_shop_title);

        // Gebaerden sets come first, then video sets; each item's getSectionTitle supplies its
        // header text.
        ArrayList<Set> sets = new ArrayList<>();
        if (gebaerdensets != null) {
            sets.addAll(gebaerdensets);
        }
        if (videosets != null) {
            sets.addAll(videosets);
        }
        setupSectionAdapter(sets);

        return mBinding.getRoot();
    }

    private void setupSectionAdapter(ArrayList<Set> sets) {
        // A fresh adapter pair is built on every call and replaces the old one, so each reload
        // redraws the whole list.
        SetSectionAdapter setSectionAdapter = new SetSectionAdapter(getActivity(), sets);
        Sectionizer<Set> sectionizer = new Sectionizer<Set>() {
            @Override
            public String getSectionTitleForItem(Set instance) {
                // The item's own section title becomes the header text shown in
                // shop_header_title_text_view.
                return instance.getSectionTitle(getActivity());
            }
        };

        SimpleSectionAdapter<Set> sectionAdapter = new SimpleSectionAdapter<>(getActivity(), setSectionAdapter,
                R.layout.shop_section_header,
                R.id.shop_header_title_text_view, sectionizer);
        mBinding.fragmentShopListview.setAdapter(sectionAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the screen always fetches the current list.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a ProductsPurchasedEvent posted while
        // stopped is missed; the onResume reload covers that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void loadData() {
        // A new client per call; the request runs asynchronously and both callbacks run off the UI
        // thread, hence the runOnUiThread hops.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        String url = UrlGenerator.getProductsUrl();
        // kept for the answer, which may come after the fragment has left its activity
        final Activity activity = getActivity();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(ShopFragment.class.getSimpleName(), "request failed");
                e.printStackTrace();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                R.string.fragment_shop_request_no_network_connection_error_message,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Boxed so the later Runnable can capture it as a final value and print it with
                // toString.
                final Integer statusCode = response.code();
                if (response.isSuccessful()) {
                    Log.d(ShopFragment.class.getSimpleName(),
                            "response successful: " + statusCode.toString());

                    try {
                        // With this naming policy Gson reads camelCase Java fields from
                        // lower_case_with_underscores JSON keys.
                        Gson gson = new GsonBuilder()
                                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .create();
                        // body().string() reads the whole body; the answer must be an object whose
                        // gebaerdensets and videosets members are arrays, which getString returns
                        // as JSON text for Gson to parse again. A missing member throws
                        // JSONException, which is only printed, so the fields keep their old
                        // lists.
                        JSONObject parser = new JSONObject(response.body().string());

                        List<GebaerdenSet> parsedGebaerdenSets = gson.fromJson(
                                parser.getString("gebaerdensets"),
                                new TypeToken<List<GebaerdenSet>>(){}.getType());
                        List<VideoSet> parsedVideoSets = gson.fromJson(
                                parser.getString("videosets"),
                                new TypeToken<List<VideoSet>>(){}.getType());

                        // Both lists must parse; if either is null, for example a JSON null
                        // member, neither field is updated and no redraw happens.
                        if (parsedGebaerdenSets != null && parsedVideoSets != null) {
                            // Copies are kept for saved state, but they hold the same Set objects
                            // that getIabItems then updates, so saved state includes the merged
                            // prices and bought flags.
                            gebaerdensets = new ArrayList<>(parsedGebaerdenSets);
                            videosets = new ArrayList<>(parsedVideoSets);

                            ArrayList<Set> sets = new ArrayList<>();
                            sets.addAll(parsedGebaerdenSets);
                            sets.addAll(parsedVideoSets);

                            getIabItems(sets);

                        } else {
                            Log.e(ShopFragment.class.getSimpleName(),
                                    "Error: gebaerdenset or videosets are null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(ShopFragment.class.getSimpleName(), "response failed: " + statusCode.toString());
                    response.close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = activity.getString(R.string.fragment_shop_request_standard_error_message);
                            String code = statusCode.toString();
                            // The message is the standard text plus the code, e.g. a 503 gives the
                            // text followed by " 503".
                            message += " " + code;
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Subscribe
    public void productsPurchased(final ProductsPurchasedEvent event) {
        // Reloads so newly bought sets show as bought.
        loadData();
    }

    private void getIabItems(final ArrayList<Set> sets) {
        // Runs on the OkHttp callback thread; without a base activity the answer is dropped and
        // nothing is redrawn.
        if (getBaseActivity() != null) {
            // get product ids
            ArrayList<String> productIds = new ArrayList<>();
            for (Set set : sets) {
                // Sets without a store id are left out of the query; e.g. ids "a", "" and "b" give
                // a two-item query.
                if (!TextUtils.isEmpty(set.getGoogleKaufId())) {
                    productIds.add(set.getGoogleKaufId());
                }
            }

            // get item details
            List<SkuDetails> items = getBaseActivity().getSkuDetails(productIds);

            List<String> ownedProductIds = getBaseActivity().getOwnedProducts();

            HashSet<String> productIdHashSet = SettingsManager.getWebPurchaseSetProductIds(getActivity());

            // update prices where the store answers; web purchases mark sets as bought without it
            for (Set set : sets) {
                String itemId = set.getGoogleKaufId();
                // getSkuDetails may return null, in which case every price stays as the server
                // sent it.
                if (items != null) {
                    // update price
                    for (SkuDetails item : items) {
                        if (item.productId.equals(itemId)) {
                            set.setPreis(item.priceText);
                        }
                    }
                }

                // check if item was already purchased
                for (String id : ownedProductIds) {
                    // A set counts as bought if the store reports its id as owned or if its id is
                    // among the stored web-purchase ids; neither check ever clears the flag.
                    if (id.equals(itemId)) {
                        set.setGekauft(true);
                    }
                }

                for (String id : productIdHashSet) {
                    if (id.equals(itemId)) {
                        set.setGekauft(true);
                    }
                }
            }

            // The adapter must be set on the UI thread; with no activity the parsed data still
            // stays in the fields, and the next onCreateView shows it.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupSectionAdapter(sets);
                    }
                });
            }
        }
    }
}
