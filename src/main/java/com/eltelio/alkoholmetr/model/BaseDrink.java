package com.eltelio.alkoholmetr.model;

import java.io.Serializable;

/**
 * A drink as Gson reads and writes it: alcohol in percent by volume, size in litres.
 */
public class BaseDrink implements Serializable {
    protected int ident;
    protected Integer category;
    protected String name;
    protected double alcohol;
    protected Float size;
    protected String image;
    protected String imageUrl;
    protected String text;
    protected DrinkSizeWithUnit drinkSizeWithUnit;

    public BaseDrink() {
    }

    /**
     * Copies every field; the size with unit gets its own copy.
     */
    public void copyInfo(BaseDrink drink) {
        ident = drink.ident;
        category = drink.category;
        name = drink.name;
        alcohol = drink.alcohol;
        size = drink.size;
        image = drink.image;
        imageUrl = drink.imageUrl;
        text = drink.text;
        drinkSizeWithUnit = drink.drinkSizeWithUnit == null ? null : new DrinkSizeWithUnit(drink.drinkSizeWithUnit);
    }

    @Override
    public BaseDrink clone() {
        BaseDrink drink = new BaseDrink();
        drink.copyInfo(this);
        return drink;
    }

    public int getIdent() {
        return ident;
    }

    public void setIdent(int ident) {
        this.ident = ident;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(double alcohol) {
        this.alcohol = alcohol;
    }

    public Float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    /**
     * Without a unit of its own, the size in litres.
     */
    public DrinkSizeWithUnit getDrinkSizeWithUnit() {
        if (drinkSizeWithUnit == null) {
            return new DrinkSizeWithUnit(size, DrinkSizeWithUnit.FluidUnit.Litres);
        }
        return drinkSizeWithUnit;
    }

    /**
     * Sets the size in litres too, so the calculation uses the picked size.
     */
    public void setDrinkSizeWithUnit(DrinkSizeWithUnit drinkSizeWithUnit) {
        this.drinkSizeWithUnit = drinkSizeWithUnit;
        this.size = drinkSizeWithUnit.getSizeInLitres();
    }

    @Override
    public String toString() {
        return name;
    }
}
