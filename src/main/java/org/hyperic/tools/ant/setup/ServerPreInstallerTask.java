/*
 * Ant task that applies the server hotfix to the environment manager home once, guarded by a
 * marker file under that home. It resolves SASHomePath, requires installerBase and derives
 * homeBase from it. When homeBase/installer/data/hotfixid exists, it copies the chosen home's
 * hotfix directory over that home, logs the result and deletes the marker, so later runs skip the
 * copy.
 */
package org.hyperic.tools.ant.setup;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * installer/data/hotfixid 파일이 있으면 EVM server SASHome hotfix를 실행하는 ant task.
 * SASHomePath가 지정되지 않으면 findSASHome으로 SASHomePath를 계산합니다. 
 *   - findSASHome는 system property java.home 에서 SASPrivateJavaRuntimeEnvironment으로 
 *      이름붙은 디렉토리를 SASHome으로 판단하는 규칙을 사용합니다. 
 */
public class ServerPreInstallerTask extends Task {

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

      String ret = SASDeploymentUtil.setupXmlBegin(SASHomePath, installerBase);
      if ((ret != null) && (!ret.isEmpty())) {
	      errOutput("EVMServerPre: [" + ret + "]");
      }

      if (SASHomePath == null) {
                SASHomePath = SASDeploymentUtil.findSASHome();
      }

      if (SASHomePath == null) {
           throw new BuildException("Error: SASHomePath is null!");
      }

      if (sdu == null) {
           sdu = new SASDeploymentUtil(SASHomePath);
      }

      if (installerBase == null) {
           throw new BuildException("Error: installerBase is null!");
      }
      sdu.setInstallerBase(installerBase);

      // Resolved against homeBase, the parent of installerBase: for installerBase
      // /sas/SASEnvironmentManager/2.5/installer the marker is
      // /sas/SASEnvironmentManager/2.5/installer/data/hotfixid.
      File idfile = new File(sdu.getHomeBase(),"installer/data/hotfixid");
      if (idfile.exists()) {

           sdu.getErrorLog();
           sdu.processEVMServerSASHomeHotfix();

           String retstr = sdu.getErrorLog();
           if (!retstr.isEmpty()) {
               errOutput("      Home Hotfix log: [" + retstr + "]");
          }

         // The marker is removed even when no file was copied, so a marker left beside an empty
         // hotfix directory is still consumed; the delete result is not checked.
         errOutput("      Removefile: [" + idfile.getPath() + "]");
         idfile.delete();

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
