/*
 * Produces lines of Java source text for a class on the default class loader by running CFR over
 * its bytes. The public method first checks that the class bytes can be read. It then runs a
 * CfrDriver whose class source reads from that same loader and whose output sink keeps only JAVA
 * text in one buffer. The buffer is finally split into lines.
 */
package com.quaralia.check.util;

import org.benf.cfr.reader.api.CfrDriver;
import org.benf.cfr.reader.api.ClassFileSource;
import org.benf.cfr.reader.api.OutputSinkFactory;
import org.benf.cfr.reader.bytecode.analysis.parse.utils.Pair;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 反编译工具类：用CFR反编译当前应用类加载器中的类
 */
public class CheckDecompilerUtil {

    /**
     * 反编译类
     *
     * @param className
     *            类全名，如com.quaralia.check.servlet.CheckServlet
     * @return Java源码的各行
     * @throws Exception
     *             类不存在（ClassNotFoundException）或反编译出错
     */
    public static String[] decompile(String className) throws Exception {
        // For example com.q.Foo becomes com/q/Foo.class, the resource path used both for the
        // existence check and as CFR's input.
        String path = className.replace('.', '/') + ".class";
        // Checking up front reports a missing class as ClassNotFoundException before CFR runs.
        if (readClass(path) == null) {
            throw new ClassNotFoundException(className);
        }
        StringBuilder java = new StringBuilder();
        CfrDriver driver = new CfrDriver.Builder().withOverrideClassFileSource(new LoaderClassFileSource())
                .withOutputSink(new JavaSinkFactory(java)).build();
        driver.analyse(Collections.singletonList(path));
        // Splits on LF or CRLF, so lines carry no terminators, and trailing empty lines are
        // dropped by split.
        return java.toString().split("\r?\n");
    }

    private static byte[] readClass(String path) {
        // Both callers treat a null result as a class that cannot be found.
        return CheckSysFileUtil
                .getContentFromInputStream(CheckClassUtil.getDefaultClassLoader().getResourceAsStream(path));
    }

    /**
     * 从类加载器读取class字节
     */
    private static class LoaderClassFileSource implements ClassFileSource {

        /**
         * Path hints from CFR are ignored because every lookup goes by resource path.
         */
        @Override
        public void informAnalysisRelativePathDetail(String usePath, String classFilePath) {
        }

        @Override
        public Collection<String> addJar(String jarPath) {
            // No jar contents are added; all classes come through the class loader.
            return Collections.emptyList();
        }

        @Override
        public String getPossiblyRenamedPath(String path) {
            // Paths are used exactly as given.
            return path;
        }

        @Override
        public Pair<byte[], String> getClassFileContent(String path) throws IOException {
            // CFR calls this for each class path it requests; one the loader cannot supply is
            // reported as IOException.
            byte[] content = readClass(path);
            if (content == null) {
                throw new IOException("class not found: " + path);
            }
            return Pair.make(content, path);
        }
    }

    /**
     * 收集Java源码文本，其余输出忽略
     */
    private static class JavaSinkFactory implements OutputSinkFactory {
        private final StringBuilder java;

        JavaSinkFactory(StringBuilder java) {
            this.java = java;
        }

        @Override
        public List<SinkClass> getSupportedSinks(SinkType sinkType, Collection<SinkClass> available) {
            // Only string output is offered for every sink type, so each sink receives text.
            return Collections.singletonList(SinkClass.STRING);
        }

        @Override
        public <T> Sink<T> getSink(SinkType sinkType, SinkClass sinkClass) {
            // Only JAVA text is kept; other sink types, such as progress or summary output, get a
            // sink that discards their text.
            if (sinkType == SinkType.JAVA) {
                return text -> java.append(text);
            }
            return text -> {
            };
        }
    }
}
