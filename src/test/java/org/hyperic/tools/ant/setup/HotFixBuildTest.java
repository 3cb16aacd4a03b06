/*
 * Runs the "server" and "agent" targets of example/build.xml through Ant on directory trees built
 * under a temporary folder. Then it checks which files were removed or copied and that the
 * captured log names each one. runTarget builds a fresh Project for each run. It attaches the log
 * buffer, sets the user properties, parses the build file, and then executes the target. write and
 * read are package-level so other tests can share them.
 */
package org.hyperic.tools.ant.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the targets of example/build.xml as Ant reads them, on a SASHome and config base made here.
 */
public class HotFixBuildTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File write(File dir, String path, String text) throws IOException {
        File fi = new File(dir, path);
        // Creates any missing parent directories, so nested paths such as hotfix/lib/hq-fix.jar
        // can be written in one call.
        fi.getParentFile().mkdirs();
        Files.write(fi.toPath(), text.getBytes("UTF-8"));
        return fi;
    }

    static String read(File fi) throws IOException {
        return new String(Files.readAllBytes(fi.toPath()), "UTF-8");
    }

    /** Sends the project's log at info level into the returned buffer. */
    static ByteArrayOutputStream logOf(Project project) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        // Info and more severe messages are kept, while verbose and debug output is dropped.
        logger.setMessageOutputLevel(Project.MSG_INFO);
        // Autoflush makes each line reach the buffer right away, so toString sees it without an
        // explicit flush.
        logger.setOutputPrintStream(new PrintStream(out, true));
        logger.setErrorPrintStream(new PrintStream(out, true));
        project.addBuildListener(logger);
        return out;
    }

    private String runTarget(String target, File home, File configBase) {
        Project project = new Project();
        // The listener is attached before init and configureProject, so messages logged while the
        // build file is parsed are captured too.
        ByteArrayOutputStream log = logOf(project);
        project.init();
        // sas.home is always the temporary root, whatever home is; home sits two directory levels
        // below it. User properties take precedence over properties the build file sets.
        project.setUserProperty("sas.home", tmp.getRoot().getPath());
        project.setUserProperty("installer.base", new File(home, "installer").getPath());
        project.setUserProperty("config.base", configBase.getPath());
        // The relative path resolves against the working directory, so the test must run from the
        // project root.
        ProjectHelper.configureProject(project, new File("example/build.xml"));
        project.executeTarget(target);
        return log.toString();
    }

    @Test
    public void serverRemovesObsoleteFilesAndCopiesCatalinaPolicy() throws IOException {
        File home = new File(tmp.getRoot(), "SASEnvironmentManager/2.5");
        write(home, "hotfix/catalina.policy", "grant {};");
        File config = tmp.newFolder("config");
        // Every listed file must be removed by the run, while lib/hq-server.jar, which is not
        // listed, must survive.
        String[] listed = { "lib/log4j-core-2.11.1.jar", "hq-engine/hq-server/lib/log4j-api-2.11.1.jar",
                "hq-engine/tcruntime-instance.sh", "hq-engine/tcruntime-instance.bat" };
        for (String path : listed) {
            write(config, path, "old");
        }
        File kept = write(config, "lib/hq-server.jar", "keep");
        new File(config, "hq-engine/hq-server/conf").mkdirs();

        String log = runTarget("server", home, config);

        for (String path : listed) {
            assertFalse(path, new File(config, path).exists());
            // The expected log line is built with File.getPath, so the separators match what the
            // task prints on this platform.
            assertTrue(log, log.contains("Removefile: [" + new File(config, path).getPath() + "]"));
        }
        assertTrue(kept.exists());
        File policy = new File(config, "hq-engine/hq-server/conf/catalina.policy");
        assertEquals("grant {};", read(policy));
        assertTrue(log, log.contains("Copyfile: [" + policy.getPath() + "]"));
        // no installer/data/hotfixid: the SASHome hotfix is not applied
        assertFalse(new File(home, "catalina.policy").exists());
    }

    @Test
    public void serverPreInstallerAppliesSASHomeHotfixWhenHotfixidExists() throws IOException {
        File home = new File(tmp.getRoot(), "SASEnvironmentManager/2.5");
        write(home, "hotfix/lib/hq-fix.jar", "fix");
        // The hotfixid marker is what makes the server target copy hotfix/ into SASHome. The run
        // is expected to delete the marker.
        File hotfixid = write(home, "installer/data/hotfixid", "1");

        String log = runTarget("server", home, tmp.newFolder("config"));

        assertEquals("fix", read(new File(home, "lib/hq-fix.jar")));
        assertFalse(hotfixid.exists());
        assertTrue(log, log.contains("Removefile: [" + hotfixid.getPath() + "]"));
    }

    @Test
    public void agentAppliesHotfixToAgentSASHomeAndConfigBase() throws IOException {
        File home = new File(tmp.getRoot(), "SASEnvironmentManagerAgent/2.5");
        write(home, "hotfix/bundles/agent-fix.jar", "fix");
        File hotfixid = write(home, "installer/data/hotfixid", "1");
        File config = tmp.newFolder("agentconfig");

        String log = runTarget("agent", home, config);

        assertEquals("fix", read(new File(home, "bundles/agent-fix.jar")));
        // The agent target copies the same hotfix file into both the agent SASHome and the agent
        // config base.
        assertEquals("fix", read(new File(config, "bundles/agent-fix.jar")));
        assertFalse(hotfixid.exists());
        assertTrue(log, log.contains("Copyfile: [" + new File(config, "bundles/agent-fix.jar").getPath() + "]"));
    }
}
