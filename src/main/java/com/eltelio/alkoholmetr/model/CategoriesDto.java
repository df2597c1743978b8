/*
 * Wraps a category list with an integer result value and exposes both through getters only, with
 * no setters.
 */
package com.eltelio.alkoholmetr.model;

import java.util.List;

public class CategoriesDto {
    List<CategoryDto> categories;
    Integer result;

    public Integer getResult() {
        return result;
    }

    public List<CategoryDto> getCategoryDtos() {
        return categories;
    }
}
