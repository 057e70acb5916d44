/*
 * Holds one shared string constant for message-related code.
 */
package com.fr.message.constants;

/**
 * 消息相关的常量类
 */
public class BaseMessageConstants {
    public static final String TEMPLATE_ID = "#template_id#";
}
