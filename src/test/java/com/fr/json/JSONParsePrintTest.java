package com.fr.json;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * JSONObject and JSONArray parse text and print it back.
 */
public class JSONParsePrintTest {

    @Test
    public void printedTextParsesBackToAnEqualValue() {
        JSONArray items = new JSONArray();
        items.put(1);
        items.put(JSONObject.NULL);
        items.put(new JSONObject().put("k", 2.5));
        JSONObject o = new JSONObject()
                .put("text", "say \"hi\" \\ back\n\u4e2d\u6587\u0001")
                .put("big", 1L << 40)
                .put("none", JSONObject.NULL)
                .put("flag", true)
                .put("items", items);

        String text = o.toString();
        assertEquals("{\"text\":\"say \\\"hi\\\" \\\\ back\\n\u4e2d\u6587\\u0001\",\"big\":1099511627776,\"none\":null,"
                + "\"flag\":true,\"items\":[1,null,{\"k\":2.5}]}", text);
        JSONObject back = new JSONObject(text);
        assertEquals("say \"hi\" \\ back\n\u4e2d\u6587\u0001", back.getString("text"));
        assertEquals(1L << 40, back.getLong("big"));
        assertTrue(back.isNull("none"));
        assertEquals(2.5, back.getJSONArray("items").getJSONObject(2).getDouble("k"), 0);
        // equal both ways, though a parsed null and JSONObject.NULL are held differently
        assertEquals(o, back);
        assertEquals(back, o);
    }

    @Test
    public void sqlDateIsPrintedAsInstant() {
        assertEquals("{\"d\":\"1970-01-01T00:00:00Z\"}", new JSONObject().put("d", new java.sql.Date(0L)).toString());
    }

    @Test
    public void lenientTextIsAccepted() {
        JSONObject o = new JSONObject("{a: 1; b = 'x y', c => true, /* note */ d: null, e: [1, 2,],}");
        assertEquals(1, o.getInt("a"));
        assertEquals("x y", o.getString("b"));
        assertTrue(o.getBoolean("c"));
        assertTrue(o.has("d") && o.isNull("d"));
        assertEquals(2, o.getJSONArray("e").length());
    }

    @Test
    public void malformedTextIsRefused() {
        for (String bad : new String[]{"{\"a\":1", "{a 1}", "[1]", "", "{\"a\":\"open}"}) {
            try {
                new JSONObject(bad);
                fail(bad);
            } catch (JSONException expected) {
                // refused
            }
        }
        try {
            new JSONArray("[1, 2");
            fail();
        } catch (JSONException expected) {
            // refused
        }
        try {
            new JSONObject().put("n", Double.NaN);
            fail();
        } catch (JSONException expected) {
            // JSON has no NaN
        }
    }

    @Test
    public void missingKeyThrowsOnGetButNotOnOpt() {
        JSONObject o = new JSONObject("{\"a\":\"12\"}");
        assertEquals(12, o.optInt("a"));
        assertEquals(7, o.optInt("b", 7));
        assertFalse(o.has("b"));
        try {
            o.get("b");
            fail();
        } catch (JSONException expected) {
            // not found
        }
    }
}
