/*
 * A chosen drink together with a serving count, copied field by field from a BaseDrink, with its
 * own new DrinkSizeWithUnit instance. FormData keeps one of these per distinct drink, matched by
 * ident, name and size, and counts repeats on it.
 */
package com.eltelio.alkoholmetr.model.uiModel;

import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.DrinkSizeWithUnit;
import com.eltelio.alkoholmetr.utils.Utils;

import java.io.Serializable;

public class UserSelectedDrink extends BaseDrink implements Serializable {
    private Integer _count;

    /**
     * The count starts at zero, so callers must call addOne to record the first serving.
     */
    public UserSelectedDrink(BaseDrink d) {
        this._count = 0;
        this.ident = d.getIdent();
        this.category = d.getCategory();
        this.name = d.getName();
        this.alcohol = d.getAlcohol();
        this.size = d.getSize();
        this.image = d.getImage();
        this.imageUrl = d.getImageUrl();
        this.text = d.getText();
        this.drinkSizeWithUnit = new DrinkSizeWithUnit(d.getDrinkSizeWithUnit().getSize(), d.getDrinkSizeWithUnit().getFluidUnit());
    }

    /**
     * The selected size overrides only the size field; drinkSizeWithUnit keeps the source's
     * values.
     */
    public UserSelectedDrink(BaseDrink d, float selectedSize) {
        this(d);
        this.size = selectedSize;
    }

    /**
     * Treats a missing count as zero and stores that zero back.
     */
    public int getCount() {
        if (_count == null)
            _count = 0;
        return _count;
    }

    public void setCount(int mCount) {
        this._count = mCount;
    }

    public void addOne() {
        this._count++;
    }

    public void removeOne() {
        if (this._count > 0)
            this._count--;
    }

    public void removeAll() {
        this._count = 0;
    }

    /**
     * Matches on ident, name, and size within the float tolerance; drinkSizeWithUnit is not
     * compared.
     */
    public boolean equalsToBaseDrink(BaseDrink drink) {
        return getIdent() == drink.getIdent() && getName().equals(drink.getName()) &&
                Utils.equalsFloat(getSize(),drink.getSize());
    }
}
