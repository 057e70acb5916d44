package com.fr.record.analyzer.configuration.locate;

import com.fr.record.analyzer.configuration.FineAnalyzerAssemblyFactory;
import com.fr.third.net.bytebuddy.agent.builder.AgentBuilder;
import com.fr.third.net.bytebuddy.description.type.TypeDescription;
import com.fr.third.net.bytebuddy.dynamic.DynamicType;
import com.fr.third.net.bytebuddy.utility.JavaModule;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录被分析器增强的类的位置(类所在的jar或目录), 供日志定位到类的来源(如插件)
 */
public class LocationAssemblyFactory extends FineAnalyzerAssemblyFactory {

    private static final Map<String, String> LOCATIONS = new ConcurrentHashMap<String, String>();

    @Override
    public AgentBuilder assembly(AgentBuilder builder) {
        return super.assembly(builder.with(new AgentBuilder.Listener.Adapter() {
            @Override
            public void onTransformation(TypeDescription typeDescription, ClassLoader classLoader, JavaModule module, boolean loaded, DynamicType dynamicType) {
                String name = typeDescription.getName();
                String location = locate(name, classLoader);
                if (location != null) {
                    LOCATIONS.put(name, location);
                }
            }
        }));
    }

    /**
     * 被增强的类的位置, 未知时为null
     *
     * @param className 类名
     * @return 位置
     */
    public static String getLocation(String className) {
        return className == null ? null : LOCATIONS.get(className);
    }

    private static String locate(String className, ClassLoader classLoader) {
        if (classLoader == null) {
            return null;
        }
        String resource = className.replace('.', '/') + ".class";
        URL url = classLoader.getResource(resource);
        if (url == null) {
            return null;
        }
        String path = url.toString();
        int index = path.indexOf("!/");
        if (index > 0) {
            return path.substring(0, index);
        }
        return path.endsWith(resource) ? path.substring(0, path.length() - resource.length()) : path;
    }
}
