/*
 * Builds a java command line from settings gathered through chained setter calls, starts it with
 * ProcessBuilder, and wraps the result in a FineProcessImpl joined to a FineProcessEventPipe over
 * the child's standard streams. Nothing is checked until startProcess, which first requires a Java
 * path and an entry class. With a FineProcessType the child is launched through a wrapper entry
 * class, sent INIT_PROCESS_ENTRY and registered in FineProcessContext; without one it runs the
 * entry class directly and is neither signalled nor registered.
 */
package com.fr.process.engine;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.log.FineLoggerFactory;
import com.fr.process.FineProcess;
import com.fr.process.FineProcessType;
import com.fr.process.JavaProcessFactory;
import com.fr.process.ProcessEventPipe;
import com.fr.process.engine.core.FineProcessConstants;
import com.fr.process.engine.core.FineProcessContext;
import com.fr.process.engine.core.FineProcessEngineEvent;
import com.fr.process.engine.core.FineProcessEventPipe;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FineJavaProcessFactory implements JavaProcessFactory {
    private static final String MAIN_ENTRY = "com.fr.process.engine.core.FineProcessEntry";

    private String java;
    /**
     * Empty by default, which still puts an empty value after -classpath.
     */
    private String classPath = "";
    private List<String> arguments = new ArrayList<String>();
    /**
     * Collected on every call, but added to the command only after inheritJvmSettings has been
     * called.
     */
    private List<String> jvmSettings = new ArrayList<String>();
    private boolean inheritJvmSettings = false;
    private String entryClass;
    /**
     * Directory where the error file is created; empty values passed to directory() are ignored.
     */
    private String directory = ".";
    private String packageEntry;

    private FineJavaProcessFactory() {
    }

    public static JavaProcessFactory create() {
        return new FineJavaProcessFactory();
    }

    @Override
    public JavaProcessFactory javaRuntime(String java) {
        this.java = java;
        return this;
    }

    @Override
    public JavaProcessFactory classPath(String classPath) {
        this.classPath = classPath;
        return this;
    }

    @Override
    public JavaProcessFactory arguments(String ... arguments) {
        if (arguments != null) {
            this.arguments.addAll(Arrays.asList(arguments));
        }
        return this;
    }

    @Override
    public JavaProcessFactory jvmSettings(String ... jvmSettings) {
        if (jvmSettings == null || jvmSettings.length == 0) {
            return this;
        }
        this.jvmSettings.addAll(Arrays.asList(jvmSettings));
        return this;
    }

    @Override
    public JavaProcessFactory inheritJvmSettings() {
        inheritJvmSettings = true;
        return this;
    }

    @Override
    public JavaProcessFactory entry(Class clazz) {
        if (clazz != null) {
            this.entryClass = clazz.getName();
        }
        return this;
    }

    @Override
    public JavaProcessFactory directory(String directory) {
        if (StringUtils.isNotEmpty(directory)) {
            this.directory = directory;
        }
        return this;
    }

    @Override
    public JavaProcessFactory entryPackage(Class clazz) {
        if (clazz != null) {
            this.packageEntry = clazz.getName();
        }
        return this;
    }

    private Process buildProcess(FineProcessType type) {
        List<String> options = new ArrayList<String>();
        checkParameter();

        options.add(java);

        if (inheritJvmSettings) {
            options.addAll(jvmSettings);
        }

        // The entry class always goes last among the program arguments; FineProcessEntry.run
        // treats that last value as the class to launch and strips it.
        arguments.add(entryClass);

        options.add(JavaRuntime.CLASS_PATH);
        options.add(classPath);

        // Example: java /usr/bin/java, inherited setting -Xmx1g, class path cp, entry pkg.Main,
        // argument a and a type with no packageEntry give /usr/bin/java -Xmx1g -classpath cp
        // com.fr.process.engine.core.FineProcessEntry a pkg.Main. Without a type the main class is
        // pkg.Main itself, still followed by a and pkg.Main.
        if (type == null) {
            options.add(entryClass);

        } else {
            if (StringUtils.isEmpty(packageEntry)) {
                options.add(MAIN_ENTRY);
            } else {
                options.add(packageEntry);
            }
        }

        options.addAll(arguments);
        ProcessBuilder out = new ProcessBuilder(options.toArray(new String[0]));
        File error = null;
        try {
            // Only standard error goes to this file, which ProcessBuilder overwrites on start;
            // standard input and output stay as pipes for the event channel.
            error = new File(directory + File.separator + FineProcessConstants.ERROR_INFO);
            if(!error.exists()){
                error.createNewFile();
            }
            out.redirectError(error);
            return out.start();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException("Process build failed");
        }
    }

    @Override
    public FineProcess startProcess() {
        return startProcess(null);
    }

    @Override
    public FineProcess startProcess(FineProcessType type) {
        Process process = buildProcess(type);
        ProcessEventPipe pipe = FineProcessEventPipe.createPipeBy(process);
        if (type == null) {
            // Untyped processes get an empty name and pid and no INIT_PROCESS_ENTRY exchange.
            return new FineProcessImpl(process, pipe, "", "");
        }
        // Asks the child to report back; the INITED listener below only logs. The pid is read from
        // pipe.info() right after, and a process already registered under an equal type is
        // replaced in FineProcessContext.
        pipe.fire(FineProcessEngineEvent.INIT_PROCESS_ENTRY);
        pipe.listen(FineProcessEngineEvent.INITED, new Listener<Null>() {
            @Override
            public void on(Event event, Null obj) {
                FineLoggerFactory.getLogger().info("Process event pipe has inited!");
            }
        });
        FineProcessImpl fineProcess = new FineProcessImpl(process, pipe, type.obtain(), pipe.info());
        FineProcessContext.register(type, fineProcess);
        return fineProcess;
    }

    private void checkParameter() {
        if (StringUtils.isEmpty(java)) {
            throw new RuntimeException("Java's path is empty");
        }
        if (StringUtils.isEmpty(entryClass)) {
            throw new RuntimeException("EntryClass is empty");
        }
    }
}
