package com.fr.startup.mvc;

import com.fr.startup.web.JSONPResponseBody;
import com.fr.third.springframework.stereotype.Controller;
import com.fr.third.springframework.web.bind.annotation.RequestMapping;
import com.fr.third.springframework.web.bind.annotation.ResponseBody;

import java.util.Collections;
import java.util.Map;

/**
 * A controller in the package that ServerStartTest gives the server as SPRING_SCAN_PATH.
 */
@Controller
@RequestMapping("/echo")
public class EchoController {

    @RequestMapping("/json")
    @ResponseBody
    public Map<String, String> json() {
        // The non-ASCII value checks that the JSON body is written as UTF-8.
        return Collections.singletonMap("name", "数据");
    }

    @RequestMapping("/text")
    @ResponseBody
    public String text() {
        // The same non-ASCII value, written as plain text.
        return "数据";
    }

    /**
     * A bean: a Map or a String return value is taken by Spring's own handlers before the JSONP one.
     */
    @RequestMapping("/jsonp")
    @JSONPResponseBody
    public Item jsonp() {
        return new Item();
    }

    /**
     * The getter becomes the property "a", which gives {"a":1} inside the callback.
     */
    public static class Item {
        public int getA() {
            return 1;
        }
    }
}
