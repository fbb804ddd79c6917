/*
 * A plain data holder: only the price and the bought state can change after parsing, and the rest
 * are read-only.
 */
package ch.pelrivo.app.models;

import android.content.Context;

import ch.pelrivo.app.interfaces.Commons;

/**
 * A set sold in the shop, as the server lists it. Gson fills the fields from the server's
 * lower_case_with_underscores names (googleKaufId from "google_kauf_id").
 */
public abstract class Set implements Commons {
    private String name;
    private String preis;
    /**
     * Null when the server omits google_kauf_id, as it does for the free video set in the test
     * data.
     */
    private String googleKaufId;
    /**
     * False unless the listing or setGekauft says otherwise.
     */
    private boolean gekauft;

    public String getName() {
        return name;
    }

    public String getPreis() {
        return preis;
    }

    public void setPreis(String preis) {
        this.preis = preis;
    }

    public String getGoogleKaufId() {
        return googleKaufId;
    }

    public boolean isGekauft() {
        return gekauft;
    }

    public void setGekauft(boolean gekauft) {
        this.gekauft = gekauft;
    }

    /**
     * The title of the shop section that lists this kind of set.
     */
    public abstract String getSectionTitle(Context context);
}
