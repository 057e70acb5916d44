/*
 * Jackson serializer that writes a FormulaProvider as a two-entry JSON object, with "type" set to
 * "formula" and "value" holding the provider's content, so formulas can be told apart from plain
 * values.
 */
package com.fr.json;

import com.fr.stable.FormulaProvider;
import com.fr.third.fasterxml.jackson.core.JsonGenerator;
import com.fr.third.fasterxml.jackson.databind.JsonSerializer;
import com.fr.third.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FormulaSerializer extends JsonSerializer<FormulaProvider>{

    @Override
    public void serialize(FormulaProvider value, JsonGenerator jg, SerializerProvider sp) throws IOException {
        Map map = new HashMap();
        map.put("type", "formula");
        map.put("value", value.getContent());
        jg.writeObject(map);
    }
}
