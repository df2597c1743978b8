/*
 * Holds the length of one day in milliseconds, 86,400,000, used for date gaps.
 */
package com.eltelio.alkoholmetr.utils;

public class Constants
    {
    public static final long DAY_IN_MILISECONDS =  24 * 60 * 60 * 1000;
    }
