/*
 * A BaseDrink whose name is the add_new_drink string, read from the application context when it is
 * constructed.
 */
package com.eltelio.alkoholmetr.model;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;

public class SuggestionDrink extends BaseDrink {
    public SuggestionDrink(){
        super();
        name = App.getAppContext().getString(R.string.add_new_drink);
    }
}
