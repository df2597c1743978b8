package com.eltelio.alkoholmetr.model;

import java.io.Serializable;

/**
 * One entry of what a mixed drink contains, as the drinks service sends it.
 */
public class JsonContainsEnvelope implements Serializable {
}
