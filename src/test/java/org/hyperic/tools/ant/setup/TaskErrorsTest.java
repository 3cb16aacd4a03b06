/*
 * Runs ServerHotFixTask and AgentHotFixTask directly on one Project whose log is captured. A null
 * SASHomePath or ServerConfigBase must throw a BuildException with a matching message. A config
 * base that does not exist must be logged instead of thrown, with a different log prefix for each
 * task.
 */
package org.hyperic.tools.ant.setup;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The error paths the tasks check, each task set up on a Project as Ant would.
 */
public class TaskErrorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Project project = new Project();
    /**
     * JUnit creates a new instance for each test, so every test gets its own Project and an empty
     * log buffer.
     */
    private final ByteArrayOutputStream log = HotFixBuildTest.logOf(project);

    private ServerHotFixTask serverHotFix(String sashome, String configBase) {
        ServerHotFixTask task = new ServerHotFixTask();
        task.setProject(project);
        task.setSASHomePath(sashome);
        task.setInstallerBase(new File(tmp.getRoot(), "installer").getPath());
        task.setServerConfigBase(configBase);
        return task;
    }

    private void assertBuildException(ServerHotFixTask task, String message) {
        try {
            task.execute();
            // fail throws an AssertionError, which the catch below does not catch, so a task that
            // returns normally fails the test.
            fail("no BuildException");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void noSASHomePathOutsideSASPrivateJavaRuntime() {
        assertBuildException(serverHotFix(null, tmp.getRoot().getPath()), "SASHomePath is null");
    }

    @Test
    public void noServerConfigBase() {
        assertBuildException(serverHotFix(tmp.getRoot().getPath(), null), "ServerConfigBase is null");
    }

    @Test
    public void configBaseThatDoesNotExistIsLogged() {
        String missing = new File(tmp.getRoot(), "missing").getPath();
        serverHotFix(tmp.getRoot().getPath(), missing).execute();
        // The server task logs the missing directory under the "UIPFix log" prefix and returns
        // without throwing.
        assertTrue(log.toString(), log.toString().contains("UIPFix log: [      Config base dir is not exist: [" + missing + "]]"));

        AgentHotFixTask agent = new AgentHotFixTask();
        agent.setProject(project);
        agent.setSASHomePath(tmp.getRoot().getPath());
        agent.setAgentConfigBase(missing);
        agent.execute();
        // The buffer still holds the server task's output, and the agent task's line uses the
        // "Error log" prefix.
        assertTrue(log.toString(), log.toString().contains("Error log: [      Config base dir is not exist: [" + missing + "]]"));
    }
}
