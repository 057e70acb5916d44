/*
 * A typed event whose payload is T; it adds nothing to BaseEvent.
 */
package com.fr.plugin.inner;

import com.fr.event.BaseEvent;

public class InnerEvent<T> extends BaseEvent<T> {

}
