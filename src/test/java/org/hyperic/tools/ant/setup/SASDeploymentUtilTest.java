/*
 * Checks SASDeploymentUtil.findSASHome in two forms. The no-argument form derives the SAS home
 * from java.home. The one-argument form derives it from a path two levels below the SAS home, and
 * returns null for a path that lacks those levels.
 */
package org.hyperic.tools.ant.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SASDeploymentUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findSASHomeFromJavaHome() throws IOException {
        String javaHome = System.getProperty("java.home");
        // java.home is restored in finally, so later tests in the same JVM see the real value.
        try {
            // None of these directories is created; only the temporary root exists on disk.
            System.setProperty("java.home", tmp.getRoot() + "/SASPrivateJavaRuntimeEnvironment/9.4/jre");
            assertEquals(tmp.getRoot().getCanonicalPath(), SASDeploymentUtil.findSASHome());
        } finally {
            System.setProperty("java.home", javaHome);
        }
    }

    @Test
    public void findSASHomeFromEVMHome() throws IOException {
        String evhome = new File(tmp.getRoot(), "SASEnvironmentManager/2.5").getPath();
        assertEquals(tmp.getRoot().getCanonicalPath(), SASDeploymentUtil.findSASHome(evhome));
        assertNull(SASDeploymentUtil.findSASHome(tmp.getRoot().getPath()));
    }
}
