/*
 * Ant task that copies the files under the agent hotfix directory of SAS home into a given agent
 * configuration directory and logs what it did. execute resolves SASHomePath from the attribute or
 * findSASHome and builds one SASDeploymentUtil. It then checks that agentConfigBase is set. It
 * drains the utility's log before and after processEVMAgentSASConfigUIPFix, so errOutput reports
 * only this run's entries.
 */
package org.hyperic.tools.ant.setup;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * EVM agent config base에 hotfix를 적용하는 ant task.
 * SASHomePath가 지정되지 않으면 findSASHome으로 SASHomePath를 계산합니다. 
 *   - findSASHome는 system property java.home 에서 SASPrivateJavaRuntimeEnvironment으로 
 *      이름붙은 디렉토리를 SASHome으로 판단하는 규칙을 사용합니다. 
 */
public class AgentHotFixTask extends Task {

    private String SASHomePath = null;
    private Project itsProject = null;
    /**
     * Created on the first execute and kept, so a later run reuses the SASHomePath it was built
     * with.
     */
    private SASDeploymentUtil sdu = null;
    private String agentConfigBase = null;
    private String installerBase = null;
    private String itsOutputPrefix = "";
		
	public void setInstallerBase(String installerBase) {
		this.installerBase = installerBase;
	}

    public void setAgentConfigBase(String agentConfigBase) {
		this.agentConfigBase = agentConfigBase;
	}

    public void setSASHomePath(String SASHomePath) {
		this.SASHomePath = SASHomePath;
	}

    public void execute() throws BuildException {

      errOutput("EVMAgentHotFix: run EVM Agent Hot Fix Task here!");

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

      // installerBase may still be null here; the agent config fix builds its hotfix path from
      // SASHomePath alone, so homeBase does not affect it.
      sdu.setInstallerBase(installerBase);

      if (agentConfigBase == null) {
        throw new BuildException("Error: AgentConfigBase is null!");
      }

      errOutput("      SASHome: [" + SASHomePath + "]");
      errOutput("      Installer: [" + installerBase + "]");
      errOutput("      ConfigBase: [" + agentConfigBase + "]");

      // 이전에 쌓인 log를 비웁니다.
      sdu.getErrorLog();
      sdu.processEVMAgentSASConfigUIPFix(agentConfigBase);

      String retstr = sdu.getErrorLog();
      if (!retstr.isEmpty()) {
              errOutput("      Error log: [" + retstr + "]");
      }
    }

    public void setOutputPrefix(String p) {
		itsOutputPrefix = p;
	}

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
