/*
 * A mixed drink: the shared BaseDrink data plus a list of the ingredient envelopes it contains.
 */
package com.eltelio.alkoholmetr.model;

import java.io.Serializable;
import java.util.List;

public class MixedDrinkDto extends BaseDrink implements Serializable {
    private List<JsonContainsEnvelope> contains;

    public List<JsonContainsEnvelope> getContains() {
        return contains;
    }

    public void setContains(List<JsonContainsEnvelope> contains) {
        this.contains = contains;
    }

    /**
     * copyInfo fills the inherited fields, but the contains list is shared rather than copied, so
     * a change to it shows in both objects.
     */
    @Override
    public MixedDrinkDto clone() {
        MixedDrinkDto md = new MixedDrinkDto();
        md.copyInfo(this);
        md.contains = contains;
        return md;
    }
}
