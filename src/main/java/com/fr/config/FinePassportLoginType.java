package com.fr.config;

/**
 * Where a passport login was made from; its type string is sent to the market with requests.
 */
public enum FinePassportLoginType {

    /**
     * login from the server
     */
    DEFAULT("default"),

    /**
     * login from the designer
     */
    DESIGNER("designer"),

    /**
     * login from the platform (decision) pages
     */
    PLATFORM("platform");

    private final String type;

    FinePassportLoginType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * the login type with the given type string (case ignored); DEFAULT for an unknown or empty
     * one
     *
     * @param type type string
     * @return login type
     */
    public static FinePassportLoginType get(String type) {
        if (type != null) {
            for (FinePassportLoginType loginType : values()) {
                // Input is trimmed and may be either the type string or the constant name: "
                // Designer " and "DESIGNER" both give DESIGNER.
                if (loginType.type.equalsIgnoreCase(type.trim()) || loginType.name().equalsIgnoreCase(type.trim())) {
                    return loginType;
                }
            }
        }
        return DEFAULT;
    }
}
