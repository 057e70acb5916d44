package com.fr.process;

/**
 * 用于配置并启动Java进程的工厂类。
 * */
public interface JavaProcessFactory extends ProcessFactory {
    /**
     * 指定执行的Java路径
     * @param java Java路径
     * @return 该工厂类本身
     */
    JavaProcessFactory javaRuntime(String java);

    /**
     * 指定Java进程的类加载路径
     * @param classPath 类加载路径
     * @return 该工厂类本身
     */
    JavaProcessFactory classPath(String classPath);

    /**
     * 添加Java进程的参数
     * @param arguments 参数(动态长度)
     * @return 该工厂类本身
     */
    @Override
    JavaProcessFactory arguments(String ... arguments);

    /**
     * 添加JVM设置
     * @param settings JVM设置(动态长度)
     * @return 该工厂类本身
     */
    JavaProcessFactory jvmSettings(String ... settings);

    /**
     * 使通过jvmSettings添加的JVM设置生效。
     * @return 该工厂类本身
     */
    JavaProcessFactory inheritJvmSettings();

    /**
     * 指定Java进程的入口类。在此类中初始化进程内的一些东西
     * @param clazz Java进程入口类
     * @return 该工厂类本身
     */
    JavaProcessFactory entry(Class clazz);

    /**
     * 指定Java执行目录
     * @param directory Java执行目录
     * @return 该工厂类本身
     */
    JavaProcessFactory directory(String directory);

    /**
     * 用来指定替代默认启动入口的类
     * @param clazz 进程入口
     * @return 该工厂类本身
     */
    JavaProcessFactory entryPackage(Class clazz);

    @Override
    FineProcess startProcess();
    FineProcess startProcess(FineProcessType type);
}
