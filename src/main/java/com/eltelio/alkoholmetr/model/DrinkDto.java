package com.eltelio.alkoholmetr.model;

import java.io.Serializable;

/**
 * A drink as the drinks service sends it and the custom-drink store keeps it.
 */
public class DrinkDto extends BaseDrink implements Serializable {
}
