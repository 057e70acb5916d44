/*
 * Jackson serializer that writes an ArrayProvider by handing its toList() result to the generator,
 * so the elements come out as an ordinary JSON array through Jackson's list handling.
 */
package com.fr.json;

import com.fr.stable.ArrayProvider;
import com.fr.third.fasterxml.jackson.core.JsonGenerator;
import com.fr.third.fasterxml.jackson.core.JsonProcessingException;
import com.fr.third.fasterxml.jackson.databind.JsonSerializer;
import com.fr.third.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class FArraySerializer extends JsonSerializer<ArrayProvider>{

    @Override
    public void serialize(ArrayProvider value, JsonGenerator jg, SerializerProvider sp) throws IOException, JsonProcessingException {
        jg.writeObject(value.toList());
    }
}
