/*
 * Static string helpers for the login code: MD5 hashing as lowercase hex, Base64 coding through
 * ISO-8859-1, URL encoding, substring and zero-padding utilities, and an XML reader that flattens
 * a document's top-level children into a list of strings. The methods hold no state, and md5Encode
 * passes its digest to byte2hex. Most failures are logged and become an empty string or list
 * instead of an exception.
 */
package com.fr.base.login;

import com.fr.base.Base64;
import com.fr.log.FineLoggerFactory;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ClientHelper {
    public static String urlEncode(String text) {
        return URLEncoder.encode(text);
    }

    public static String md5Encode(String text) {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
            return "";
        }

        // The bytes come from the platform default charset, and the 16-byte digest becomes a
        // 32-character hex string.
        byte[] bytes = digest.digest(text.getBytes());
        return byte2hex(bytes);
    }

    public static String md5Encode(long value) {
        return md5Encode(String.valueOf(value));
    }

    public static String base64Decode(String text) {
        String result = "";

        try {
            // ISO-8859-1 maps each byte to one char from 0 to 255, so decoding and then encoding
            // gives back the same bytes; any decode failure yields an empty string.
            result = new String(Base64.decode(text), "iso-8859-1");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
            result = "";
        }

        return result;
    }

    public static String base64Encode(String text) {
        String result = "";

        try {
            result = new String(Base64.encode(text.getBytes("iso-8859-1")));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
            result = "";
        }

        return result;
    }

    public static String byte2hex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 turns a signed byte into 0-255, and single digits get a leading
            // zero so each byte takes two chars; for example, byte -1 gives "ff" and byte 10 gives
            // "0a".
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                buffer.append("0").append(hex);
            } else {
                buffer.append(hex);
            }
        }

        return buffer.toString();
    }

    public static String substr(String text, int start, int length) {
        return text.substring(start, start + length);
    }

    /**
     * 正数从该位置截取到末尾，否则截取末尾的若干字符
     */
    public static String substr(String text, int start) {
        return start > 0 ? text.substring(start) : text.substring(text.length() + start);
    }

    /**
     * 将数值左补零为10位，取最后10位
     */
    public static String formatInput(String text, long value) {
        // Ten zeros are prefixed and the last ten chars kept, so 42 becomes 0000000042 and a
        // longer number keeps only its low ten digits.
        String result = "0000000000" + value;
        result = result.substring(result.length() - 10);
        return result;
    }

    public static String urlEncode(String text, String encoding) {
        String result = "";

        try {
            result = URLEncoder.encode(text, encoding);
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
            result = "";
        }

        return result;
    }

    public static List<String> xmlUnserialize(String xml) {
        LinkedList list = new LinkedList();

        try {
            SAXReader reader = new SAXReader();
            // With external entities and external DTD loading turned off, the reader does not
            // resolve references outside the given string.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(new StringReader(xml));
            Element root = document.getRootElement();

            // The loop body is empty: the update clause adds each direct child's full text in
            // document order, and nested elements are flattened into that one string.
            for (Iterator iterator = root.elementIterator(); iterator.hasNext(); list.add(((Element) iterator.next()).getStringValue())) {
            }
        } catch (Exception e) {
            // On a parse error the list keeps any children added so far and is still returned.
            FineLoggerFactory.getLogger().info(e.getMessage());
        }

        return list;
    }
}
