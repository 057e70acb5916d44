/*
 * Renders an ArrayProvider as JSON text by copying each element, in index order, into a fresh
 * JSONArray and returning that array's string form; a null provider raises a JSONException
 * instead.
 */
package com.fr.json;

import com.fr.json.helper.ToStringHelper;
import com.fr.stable.ArrayProvider;

public class ArrayProviderToStringHelper implements ToStringHelper<ArrayProvider> {
    static final ArrayProviderToStringHelper INSTANCE = new ArrayProviderToStringHelper();


    @Override
    public String toString(ArrayProvider arrayProvider) throws JSONException {
        if (arrayProvider == null) {
            throw new JSONException("Null pointer");
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < arrayProvider.length(); i++) {
            jsonArray.put(arrayProvider.elementAt(i));
        }
        return jsonArray.toString();
    }
}
