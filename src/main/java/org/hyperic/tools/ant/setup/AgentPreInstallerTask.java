/*
 * Ant task that applies the agent hotfix to SAS home once, guarded by a marker file. When
 * installerBase/data/hotfixid exists, the files under
 * SASHomePath/SASEnvironmentManagerAgent/2.5/hotfix are copied over that agent home and the marker
 * is then deleted, so a later run skips the copy. SASHomePath and installerBase must both resolve,
 * or execute throws BuildException. All output goes through errOutput with the configured prefix.
 */
package org.hyperic.tools.ant.setup;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * installer의 data/hotfixid 파일이 있으면 EVM agent SASHome hotfix를 실행하는 ant task.
 * SASHomePath가 지정되지 않으면 findSASHome으로 SASHomePath를 계산합니다. 
 *   - findSASHome는 system property java.home 에서 SASPrivateJavaRuntimeEnvironment으로 
 *      이름붙은 디렉토리를 SASHome으로 판단하는 규칙을 사용합니다. 
 */
public class AgentPreInstallerTask extends Task {

    private String SASHomePath = null;
    private Project itsProject = null;
    private SASDeploymentUtil sdu = null;
    private String installerBase = null;
    private String itsOutputPrefix = "";
		
	public void setInstallerBase(String installerBase) {
		this.installerBase = installerBase;
	}

    public void setSASHomePath(String SASHomePath) {
		this.SASHomePath = SASHomePath;
	}

    public void execute() throws BuildException {

      SASDeploymentUtil.setupXmlBegin(SASHomePath, installerBase);

      errOutput("EVMAgentPre: run EVM Agent Pre-Installer Fix Task here!");

      if (SASHomePath == null) {
             SASHomePath = SASDeploymentUtil.findSASHome();
      }

      if (SASHomePath == null) {
            throw new BuildException("Error: SASHomePath is null!");
      } else {
            if (sdu == null) {
                sdu = new SASDeploymentUtil(SASHomePath);
            }
      }

      if (installerBase == null) {
        throw new BuildException("Error: installerBase is null!");
      }
      sdu.setInstallerBase(installerBase);

      errOutput("      SASHome: [" + SASHomePath + "]");
      errOutput("      Installer: [" + installerBase + "]");

      // Resolved directly against installerBase, whereas the server pre-installer resolves its
      // marker against the parent of installerBase.
      File idfile = new File(installerBase,"data/hotfixid");
      if (idfile.exists()) {
        try {
            errOutput("      idfile exist: [" + idfile.getCanonicalPath() + "]");
        } catch(IOException ioe) {
            errOutput("      idfile IOException: [" + idfile + "]");
        }

        sdu.getErrorLog();
        sdu.processEVMAgentSASHomeHotfix();
    
        String retstr = sdu.getErrorLog();
        if (!retstr.isEmpty()) {
            errOutput("      Error log: [" + retstr + "]");
        }
        // Deleted after the copy even when nothing was logged, so each marker triggers the hotfix
        // at most once; the boolean result of delete is not checked.
        idfile.delete();
     }
    }

    public void setOutputPrefix(String p) {
		itsOutputPrefix = p;
	}

    /**
     * Looks up the Ant project on first use and caches it; with no project the message is dropped.
     */
    public void errOutput(String msg) {
		if (itsProject == null) {
			itsProject = getProject();
			if (itsProject == null) {
				return;
			}
		}
		itsProject.log(itsOutputPrefix + msg);
	}
 
}
