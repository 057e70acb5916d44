package com.fr.config.server.transport;

import com.fr.config.entity.Base;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one fixed set of transport types as a singleton. It maps an entity class to its handler
 * and falls back to DefaultType when none matches.
 */
public class TransportTypeFactory {

    private List<TransportType<? extends Base>> transportTypes = new ArrayList<TransportType<? extends Base>>();
    private TransportType<?> defaultType = new DefaultType();

    private TransportTypeFactory(){
        transportTypes.add(new EntityType());
        transportTypes.add(new XmlEntityType());
        transportTypes.add(new ClassHelperType());
    }

    public static TransportTypeFactory getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Matches by exact class identity, so a subclass of Entity, XmlEntity or ClassHelper, or a
     * null class, gets the default type.
     */
    public TransportType<? extends Base> parse(Class clazz){
        for(TransportType transportType : transportTypes){
            if(transportType.type() == clazz){
                return transportType;
            }
        }
        // 没有匹配的类型时返回默认类型
        return defaultType;
    }

    /**
     * The nested holder class builds the singleton when getInstance first touches it, and the
     * JVM's class initialization makes that happen once.
     */
    private static final class Holder{
        private static final TransportTypeFactory INSTANCE = new TransportTypeFactory();
    }
}
