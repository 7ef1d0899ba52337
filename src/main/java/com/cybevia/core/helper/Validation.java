/*
 * Adds a model check to the inherited validator: valid means non-null and not a new object.
 */
package com.cybevia.core.helper;

import com.cybevia.core.model.AbstractModel;
import com.dravotra.helper.Validator;

public class Validation  extends Validator {

    public static boolean isValid(AbstractModel model) {
        return model != null && !model.isNewObject();
    }

}
