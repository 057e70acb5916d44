/*
 * Compiles one Java source string with the JDK's javac, created by reflection, and returns its
 * diagnostics. compile derives the package and class from the source. compileSourceCodeByJavac
 * builds the classpath from the workspace lib folder and compiles into the workspace classes
 * folder. Only when javac reports success does it hand the text to saveJavaText, which checks the
 * package path and class name with isJavaNamePath before writing the source file. The returned
 * text holds every reported diagnostic, each on its own line, so an empty string means javac
 * reported nothing.
 */
package com.fr.dav;

import com.fr.general.GeneralContext;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.JavaSourceCode;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;

/**
 * 这个辅助类，主要用来处理自定义Java代码的编译，调用JDK里面的Javac进行编译，
 * 并返回编译结果。
 */
public class CompileHelper {
    /**
     * 调用com.sun.tools.javac.api.JavacTool去编译
     *
     * @param sourceCode 编译的资源
     * @return 编译的结果
     */
    public static JavaCompileInfo compile(String sourceCode) {
        JavaSourceCode javaSourceCode = new JavaSourceCode(sourceCode);
        String packageDir = javaSourceCode.getPackageDir();
        String className = javaSourceCode.getClassName();
        String packageName = javaSourceCode.getPackageName();
        // Package and class are joined with a dot, e.g. package "com.foo" and class "Bar" give
        // "com.foo.Bar". The name is returned with the diagnostics whether or not compilation
        // succeeded.
        String classFullName = packageName + "." + className;
        String compileInfo = compileSourceCodeByJavac(className, packageDir, sourceCode);
        return new JavaCompileInfo(compileInfo, classFullName);
    }

    /**
     * 使用Javac编译源码，输出到工作目录的classes目录，编译成功时保存源文件
     *
     * @param className  类名
     * @param packageDir 包路径
     * @param sourceCode 源代码
     * @return 编译过程中的诊断信息
     */
    private static String compileSourceCodeByJavac(String className, String packageDir, String sourceCode) {
        // 编译的输出到classes目录里面
        final String outputPath = WorkContext.getCurrent().getPath() + "/" + "classes";
        // 获取一个类路径
        final String classPaths = getClassPath();
        // 获取JDK的JavacTool.create()
        JavaCompiler javaCompiler = Reflect.on("com.sun.tools.javac.api.JavacTool").call("create").get();
        //文件管理者
        StandardJavaFileManager fileManager = javaCompiler.getStandardFileManager(null, Locale.US, Charset.forName("utf-8"));
        //java文件对象
        Iterable<JavaSourceFromString> javaFiles = getJavaSourceFromString(packageDir, className, sourceCode);
        //java 源代码编译选项
        List<String> options = new ArrayList<String>();
        //指定类路径
        options.add("-classpath");
        // The classpath always starts with the current directory and then lists each entry of the
        // workspace lib folder, see getClassPath.
        options.add(classPaths);
        options.add("-d");
        options.add(outputPath);
        options.add("-source");
        // Source and target levels are pinned to 1.7, so code using newer language features is
        // rejected by javac here.
        options.add("1.7");
        options.add("-target");
        options.add("1.7");
        //设置编码
        options.add("-encoding");
        options.add("UTF-8");
        options.add("-nowarn");
        // Shared with the listener below; javac appends to it while task.call() runs.
        final StringBuilder messages = new StringBuilder();
        //编译java源代码
        JavaCompiler.CompilationTask task = javaCompiler.getTask(null, fileManager, new DiagnosticListener<JavaFileObject>() {
            @Override
            public void report(Diagnostic<? extends JavaFileObject> diagnostic) {
                // Messages are rendered in the locale from GeneralContext, not the Locale.US given
                // to the file manager, and each one ends with a newline.
                messages.append(diagnostic.getMessage(GeneralContext.getLocale()));
                messages.append("\n");
            }
        }, options, null, javaFiles);
        // The source text is saved only on success; on failure only the messages are returned.
        if (task.call()) {
            saveJavaText(className, packageDir, sourceCode);
        }

        try {
            // Closing happens after saving and whatever the result; a close failure is only logged
            // and the messages are still returned.
            fileManager.close();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return messages.toString();
    }

    private static Iterable<JavaSourceFromString> getJavaSourceFromString(String packageDir, String className, String sourceCode) {
        // The compilation unit name turns both '/' and '\' in the package dir into dots, e.g.
        // "com/foo" and "Bar" give "com.foo.Bar".
        final JavaSourceFromString javaSource = new JavaSourceFromString(packageDir.replaceAll("(/)|(\\\\)", ".") + "." + className, sourceCode);
        // Each iterator() call returns a fresh one-shot iterator over the single source, so the
        // list can be walked more than once.
        return new Iterable<JavaSourceFromString>() {
            @Override
            public Iterator<JavaSourceFromString> iterator() {
                return new Iterator<JavaSourceFromString>() {
                    boolean isNext = true;

                    @Override
                    public boolean hasNext() {
                        return isNext;
                    }

                    @Override
                    public JavaSourceFromString next() {
                        // A second next() on the same iterator throws, as the Iterator contract
                        // requires; remove is not supported.
                        if (!isNext) {
                            throw new NoSuchElementException();
                        }
                        isNext = false;
                        return javaSource;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Builds the -classpath value: "." followed by every name in <workspace>/lib/. If the folder
     * is missing or unreadable, list is null and only "." is returned.
     */
    private static String getClassPath() {
        //获取发布的项目路径
        String path = WorkContext.getCurrent().getPath();
        String libPath = path + "/" + "lib" + "/";
        File file = new File(libPath);
        String[] list = file.list();
        String classPath = ".";
        if (list == null) {
            return classPath;
        }
        //获取系统类型
        String os = System.getProperty("os.name");
        // Windows is detected by the os.name prefix and uses ';'; any other system uses ':'. With
        // a.jar and b.jar in lib on Linux the result is ".:<ws>/lib/a.jar:<ws>/lib/b.jar".
        if (os.startsWith("win") || os.startsWith("Win")) {
            for (int i = 0; i < list.length; i++) {
                //系统分隔符
                classPath = classPath + ";" + libPath + list[i];
            }
        } else {
            for (int i = 0; i < list.length; i++) {
                //系统分隔符
                classPath = classPath + ":" + libPath + list[i];
            }
        }
        return classPath;
    }

    private static void saveJavaText(String className, String packageDir, String javaText) {
        // Starts empty so that an encoding failure falls through to the empty check below and
        // nothing is written; an empty source string is skipped the same way.
        byte[] bytes = new byte[0];
        try {
            bytes = javaText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        if (ArrayUtils.isEmpty(bytes)){
            return;
        }
        // Every segment of the package path and the class name must be a Java identifier. For
        // example "com/../x" fails because '.' cannot start an identifier, and the method logs and
        // returns without writing.
        if (!isJavaNamePath(packageDir) || !isJavaNamePath(className)) {
            FineLoggerFactory.getLogger().error("Invalid class name: " + packageDir + "/" + className);
            return;
        }
        WorkContext.getWorkResource().write(StableUtils.pathJoin("classes", packageDir, className + ".java"), bytes);
    }

    /**
     * A null path passes, and so do empty segments, since the inner loop never runs for them.
     * Splitting on both separators lets either style of package dir be checked.
     */
    private static boolean isJavaNamePath(String path) {
        if (path == null) {
            return true;
        }
        for (String part : path.split("[/\\\\]")) {
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                // The first character of a segment is checked with identifier-start rules and the
                // rest with identifier-part rules, so "1abc" fails but "abc1" and "_x" pass.
                if (i == 0 ? !Character.isJavaIdentifierStart(c) : !Character.isJavaIdentifierPart(c)) {
                    return false;
                }
            }
        }
        return true;
    }


}
