/*
 * Renders each Set as a shop_list_item row, reusing recycled rows. Buy taps go to the hosting
 * BaseActivity's purchase with the set's store id.
 */
package ch.pelrivo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.pelrivo.app.R;
import ch.pelrivo.app.activities.BaseActivity;
import ch.pelrivo.app.interfaces.Commons;
import ch.pelrivo.app.models.Set;

import java.util.ArrayList;

/**
 * A row a set: its name, its price, and either that it is bought or a buy button.
 */
public class SetSectionAdapter extends ArrayAdapter<Set> implements Commons {

    public SetSectionAdapter(Context context, ArrayList<Set> sets) {
        super(context, R.layout.shop_list_item, sets);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflated against parent but not attached, because the list adds the row itself.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.shop_list_item, parent, false);
        }
        final Set set = getItem(position);
        ((TextView) view.findViewById(R.id.shop_list_item_name_text_view)).setText(set.getName());
        ((TextView) view.findViewById(R.id.shop_list_item_price_text_view)).setText(set.getPreis());
        // The bought label and the buy button are always opposite: a bought set shows only the
        // label.
        view.findViewById(R.id.shop_list_item_bought_text_view).setVisibility(set.isGekauft() ? View.VISIBLE : View.GONE);

        View buyButton = view.findViewById(R.id.shop_list_item_buy_button);
        buyButton.setVisibility(set.isGekauft() ? View.GONE : View.VISIBLE);
        // Reset on every bind, so a recycled row buys its current set and not the one it showed
        // before. The adapter's context must be a BaseActivity, or the tap throws
        // ClassCastException.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getContext()).purchase(set.getGoogleKaufId());
            }
        });
        return view;
    }
}
