/*
 * Hooks XMLable support into module startup. prepare registers the XMLableSerializer singleton as
 * a common serializer, and start installs the XML write action used by XmlConfigFactory.
 */
package com.fr.register;

import com.fr.config.utils.xml.XmlAction;
import com.fr.config.utils.xml.XmlConfigFactory;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.serialization.CommonSerializer;
import com.fr.serialization.CommonSerializerKey;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;

public class XMLableActivator extends Activator implements Prepare {
    @Override
    public void start() {
        XmlConfigFactory.setWrap(new XmlAction() {
            @Override
            public void write(XMLPrintWriter writer, XMLable xmlable, String... tags) {
                // Only the first tag is used as the element name; with no tags the object is not
                // written at all.
                if (ArrayUtils.isNotEmpty(tags)) {
                    GeneralXMLTools.writeXMLable(writer, xmlable, tags[0]);
                }
            }
        });
    }

    @Override
     public void stop() {
    }

    @Override
    public void prepare() {
        addMutable(CommonSerializerKey.KEY, new CommonSerializer[]{XMLableSerializer.getInstance()});
    }
}
