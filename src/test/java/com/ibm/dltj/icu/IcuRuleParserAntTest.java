/*
 * Runs the icurules Ant task from a generated build file in a temporary directory and checks the
 * log and the jar it produces. An Ant Project is set up by hand, with its logger writing into a
 * byte buffer so the task's messages can be asserted, and the ICU tool folder and rules are shared
 * with IcuRuleParserTest.
 */
package com.ibm.dltj.icu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IcuRuleParserAntTest {
    @TempDir
    Path dir;

    @Test
    void antTaskBuildsJar() throws Exception {
        // The rules file and the build file sit in the same directory, so the relative paths in
        // the build file resolve there once the base directory is set.
        Files.writeString(dir.resolve("word.rules"), IcuRuleParserTest.RULES);
        // ${icudir} is left in the XML and expanded from the user property set below.
        File build = Files.writeString(dir.resolve("build.xml"),
                "<project name='rules' default='jar'>\n"
                + "  <taskdef name='icurules' classname='com.ibm.dltj.icu.IcuRuleParserAnt'/>\n"
                + "  <target name='jar'><icurules input='word.rules' jar='word.jar' icudir='${icudir}'/></target>\n"
                + "</project>\n").toFile();
        Project project = new Project();
        // The property must be set before configureProject, which reads the build file.
        project.setUserProperty("icudir", IcuRuleParserTest.ICU_DIR);
        // The logger writes both standard and error messages into one buffer, so a failure message
        // can be seen in the assertion text.
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(new java.io.PrintStream(log, true));
        logger.setErrorPrintStream(new java.io.PrintStream(log, true));
        project.addBuildListener(logger);
        project.init();
        project.setBaseDir(dir.toFile()); // surefire's basedir system property would win otherwise
        ProjectHelper.configureProject(project, build);
        project.executeTarget("jar");

        // Task messages are prefixed with the task name in brackets, so this checks that the
        // icurules task itself reported success.
        assertTrue(log.toString().contains("[icurules] Done."), log.toString());
        try (JarFile jf = new JarFile(dir.resolve("word.jar").toFile())) {
            // The Rules manifest attribute names the compiled rules entry after the rules file's
            // base name.
            assertEquals("word.brk", jf.getManifest().getMainAttributes().getValue("Rules"));
            assertTrue(jf.getEntry("word.tags").getSize() > 0);
        }
    }
}
