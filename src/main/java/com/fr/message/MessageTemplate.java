/*
 * Contract for message templates, read by id, locale key, jump path, jump type and JSON keys.
 */
package com.fr.message;

import java.util.List;

public interface MessageTemplate {

    String getId();

    String getLocaleKey();

    String getJumpPath();

    MessageJumpType getJumpType();

    List<String> parseJsonKeys();


}
