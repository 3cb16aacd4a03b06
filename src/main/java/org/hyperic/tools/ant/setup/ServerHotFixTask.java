/*
 * Ant task that removes listed files from a server configuration directory and copies
 * catalina.policy from the server hotfix directory into it. execute resolves SASHomePath, builds
 * one SASDeploymentUtil and passes installerBase so that homeBase can select the hotfix directory.
 * It then requires serverConfigBase and reports whatever processEVMServerSASConfigUIPFix logged.
 */
package org.hyperic.tools.ant.setup;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * EVM server config base에서 불필요한 파일을 정리하고 hotfix를 적용하는 ant task.
 * SASHomePath가 지정되지 않으면 findSASHome으로 SASHomePath를 계산합니다. 
 *   - findSASHome는 system property java.home 에서 SASPrivateJavaRuntimeEnvironment으로 
 *      이름붙은 디렉토리를 SASHome으로 판단하는 규칙을 사용합니다. 
 */
public class ServerHotFixTask extends Task {

    private String SASHomePath = null;
    private Project itsProject = null;
    private SASDeploymentUtil sdu = null;
    private String serverConfigBase = null;
    private String installerBase = null;
    private String itsOutputPrefix = "";
		
	public void setInstallerBase(String installerBase) {
		this.installerBase = installerBase;
	}

    public void setServerConfigBase(String serverConfigBase) {
		this.serverConfigBase = serverConfigBase;
	}

    public void setSASHomePath(String SASHomePath) {
		this.SASHomePath = SASHomePath;
	}
  
    public void execute() throws BuildException {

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

      // Called before the serverConfigBase check and even with a null installerBase; the resulting
      // homeBase decides where catalina.policy is read from.
      sdu.setInstallerBase(installerBase);

      if (serverConfigBase == null) {
          throw new BuildException("Error: ServerConfigBase is null!");        
      }

      // Drains any earlier entries so the report below holds only this run's copies and removals.
      sdu.getErrorLog();
      sdu.processEVMServerSASConfigUIPFix(serverConfigBase);

      String retstr = sdu.getErrorLog();
      if (!retstr.isEmpty()) {
              errOutput("      UIPFix log: [" + retstr + "]");
      }

    }
 
    public void setOutputPrefix(String p) {
		itsOutputPrefix = p;
	}

    /**
     * Caches the project on first use; without one the message is dropped.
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
