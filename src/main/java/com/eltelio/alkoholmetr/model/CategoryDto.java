package com.eltelio.alkoholmetr.model;

import java.io.Serializable;

/**
 * A drink category; the category spinner shows its name.
 */
public class CategoryDto implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getIdent() {
        return String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
