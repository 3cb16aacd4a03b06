package org.hyperic.tools.ant.setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates a SAS home directory and applies hotfix content to the environment manager server and
 * agent installs by copying files out of a hotfix directory and deleting listed files. A caller
 * builds an instance with the SAS home path, optionally calls setInstallerBase to derive homeBase,
 * then runs one process method. Each copy or delete appends a line to an internal log that
 * getErrorLog returns and clears. Paths are built from SASHomePath and the evmVer segment, and for
 * the server from homeBase when it is set.
 */
public class SASDeploymentUtil {

    /**
     * Version segment in both the SASEnvironmentManager and SASEnvironmentManagerAgent paths, so
     * both installs are expected under the same version directory name.
     */
    private static final String evmVer = "2.5";

    private String SASHomePath;
    private String installerBase;
    /**
     * Canonical parent of installerBase; null until setInstallerBase runs or when canonicalization
     * fails.
     */
    private String homeBase;
    /**
     * Newline-separated log lines; starts empty and is never set to null, so callers can call
     * isEmpty on what getErrorLog returns.
     */
    private String  errlog;

/**
 * @param sashome SASHome directory 
 */
    public SASDeploymentUtil(String sashome) {
        SASHomePath = sashome;
        installerBase = null;
        errlog = "";
    }

/**
 * installerBase의 상위 directory를 homeBase로 설정한다. 
 * @param installerBase EVM installer directory 
 */
    public void setInstallerBase(String installerBase) {
        this.installerBase = installerBase;
        try {
                 // Example: installerBase /sas/SASEnvironmentManager/2.5/installer gives homeBase
                 // /sas/SASEnvironmentManager/2.5. With a null installerBase the File constructor
                 // uses the child alone, so homeBase becomes the parent of the working directory.
                 File serversashome = new File(installerBase, "..");
                 homeBase = serversashome.getCanonicalPath();
            } catch(IOException e) {
                 homeBase = null;
        }
    }

    public String getHomeBase() {
        return homeBase;
    }

    /**
     * Returns the accumulated text and resets it to empty, so a call before a process method
     * discards older entries and a call after it returns only that run's lines.
     */
    public String getErrorLog() {
        String log = errlog;
        errlog = "";

        return log;
    }

    public void addErrorLog(String log) {
        if (log == null) {
            return;
        }
        if (log.isEmpty()) {
            return;
        }
        // The separator goes in only between entries: adding a then b yields a, newline, b, with
        // no leading or trailing newline.
        if ( ! errlog.isEmpty()) {
            errlog += "\n";
        }
        errlog += log;
    }

/**
 * @return EVM이 설치된 SASHome directory 정보를 return한다. 
 */
    public static String findSASHome() {

        String javaHome = System.getProperty("java.home");

        // Everything before the first occurrence of this directory name is taken as SAS home. For
        // example, java.home /sas/SASHome/SASPrivateJavaRuntimeEnvironment/jre yields the
        // canonical /sas/SASHome.
        int idx = javaHome.indexOf("SASPrivateJavaRuntimeEnvironment");
        if (idx != -1) {
                try {
            		File sashome = new File(javaHome.substring(0,idx));
            		// A prefix that does not exist on disk, or a java.home without the directory
            		// name, gives null, which the tasks turn into a BuildException.
            		if (!sashome.exists()) {
            		    return null;
            		}
            		return sashome.getCanonicalPath();
            	} catch (IOException e) {
					return null;
				}
        }
        return null;
   }

    /**
     * Same prefix rule as the no-argument form, but cut at SASEnvironmentManager in the given
     * path, so /sas/SASEnvironmentManager/2.5 yields /sas. It also matches
     * SASEnvironmentManagerAgent, since that name starts with the same text.
     */
    public static String findSASHome(String evhome) {

        if (evhome == null) {
            return null;
        }

        int idx = evhome.indexOf("SASEnvironmentManager");
        if (idx != -1) {
                try {
                    File sashome = new File(evhome.substring(0,idx));
                    if (!sashome.exists()) {
                        return null;
                    }
                    return sashome.getCanonicalPath();
                } catch (IOException e) {
                    return null;
                }
        }
        return null;
   }

/**
 * @param sashome
 * @param evinstallerbase  
 * @return 항상 null 
 */
    public static String setupXmlBegin(String sashome, String evinstallerbase) {

        if (sashome == null) {
               return null;
        }

        if (evinstallerbase == null) {
               return null;
       }
     

        int idx = evinstallerbase.indexOf("SASEnvironmentManagerAgent");
        if (idx != -1) {
               return null;
        }

        idx = evinstallerbase.indexOf("SASEnvironmentManager");
        if (idx != -1) {
               return null;
        }

        return null;

   }

  public List<String> parseDeploymentRegistry() {

    // Without a SAS home this returns null rather than an empty list.
    if (SASHomePath != null)
         return parseDeploymentRegistry(SASHomePath);
    else 
         return null;
  }

/**
 * @param sashomepath
 * @return List<String> 빈 list 
 */
  public List<String> parseDeploymentRegistry(String sashomepath) {

        List<String> configPathList = new ArrayList<String>();

        return configPathList;
    }

/**
 * @param configPath
 * @return List<String> 빈 list 
 */
    public List<String> findConfigLevelList(String configPath) {

        List<String> SASConfigLevelDirList = new ArrayList<String>();

        return SASConfigLevelDirList;
    }

  public void processEVMServerSASHomeHotfix() {

      String evmserversashome = null;
 
      // homeBase wins when set, so a task that gave an installer directory patches the install
      // containing it; otherwise the home is SASHomePath/SASEnvironmentManager/2.5.
      if (homeBase != null) {
        evmserversashome = homeBase;
      } else {
        evmserversashome = SASHomePath + "/SASEnvironmentManager/" + evmVer;
      }

     processEVMServerSASHomeHotfix(evmserversashome);
 }

    /**
     * Unlike the agent variant, a missing hotfix directory returns here before copyFilein is
     * reached.
     */
    public void processEVMServerSASHomeHotfix(String EVMServerSASHome) {

            File hotfixdir = new File(EVMServerSASHome,"hotfix");
            if (!hotfixdir.exists()) {
               return ;
            }
            // The hotfix tree is copied onto the home that contains it, so hotfix/lib/x.jar
            // overwrites lib/x.jar under the same home.
            copyFilein(hotfixdir, new File(EVMServerSASHome));
    }

    public void processEVMServerSASConfigUIPFix(String EVMServerConfigBase) {

        File confdir = new File(EVMServerConfigBase);
        // A missing config base is only logged; the caller sees it through getErrorLog, and no
        // exception is thrown.
        if (!confdir.exists()) {
            addErrorLog("      Config base dir is not exist: [" + confdir.toString() +"]");
            return;
        }

        // 1.  lib directory 
        File fi = new File(confdir,"lib");
        // Each deleteFilein call checks existence itself, so files already gone are skipped
        // silently and the whole sequence can be rerun.
        if (fi.exists()) {
        	deleteFilein(fi, "ant-apache-log4j.jar");
        	deleteFilein(fi, "commons-logging-1.0.4.jar");
        	deleteFilein(fi, "commons-logging-api-1.1.jar");
        	deleteFilein(fi, "jcl-over-slf4j-1.7.25.jar");
        	deleteFilein(fi, "juli-9.0.31.jar");
        	deleteFilein(fi, "log4j-1.2-api-2.11.1.jar");
        	deleteFilein(fi, "log4j-api-2.11.1.jar");
        	deleteFilein(fi, "log4j-core-2.11.1.jar");
        	deleteFilein(fi, "log4j-slf4j-impl-2.11.1.jar");
        	deleteFilein(fi, "slf4j-api-1.7.25.jar");
        	deleteFilein(fi, "tomcat-jdbc-9.0.31.jar");

        	deleteFilein(fi, "amqp-client-3.5.7.jar");
        	deleteFilein(fi, "spring-amqp.jar");
        	deleteFilein(fi, "spring-rabbit.jar");
        	deleteFilein(fi, "spring-integration-amqp-3.0.8.RELEASE.jar");
        	deleteFilein(fi, "ant-1.9.13.jar");
        	deleteFilein(fi, "ant-launcher-1.9.13.jar");
        	deleteFilein(fi, "hq-bootstrap-5.8.0.jar");
        	deleteFilein(fi, "velocity-1.6.3.jar");
        	deleteFilein(fi, "groovy-2.5.1.jar");
        	deleteFilein(fi, "jasypt-1.8.jar");
        }

        // 2. hqapi1-client-6.0.2/lib
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/commons-logging-1.0.4.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/log4j-1.2-api-2.11.1.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/log4j-api-2.11.1.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/log4j-core-2.11.1.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/log4j-1.2.14.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/ant-1.9.13.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/ant-launcher-1.9.13.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/groovy-2.5.1.jar");
        deleteFilein(confdir, "hqapi1-client-6.0.2/lib/jasypt-1.9.2.jar");

        // 3. hq-engine && hq-server
        deleteFilein(confdir, "hq-engine/hq-server/bin/tomcat-juli.jar");
        deleteFilein(confdir, "hq-engine/hq-server/lib/tomcat-juli-adapters.jar");
        
        deleteFilein(confdir, "hq-engine/hq-server/lib/log4j-1.2-api-2.11.1.jar");
        deleteFilein(confdir, "hq-engine/hq-server/lib/log4j-1.2-api.jar");
        deleteFilein(confdir, "hq-engine/hq-server/lib/log4j-api-2.11.1.jar");
        deleteFilein(confdir, "hq-engine/hq-server/lib/log4j-core-2.11.1.jar");
        deleteFilein(confdir, "hq-engine/hq-server/lib/log4j-1.2.14.jar");

        deleteFilein(confdir, "hq-engine/README.txt");
        deleteFilein(confdir, "hq-engine/tcserver");
        deleteFilein(confdir, "hq-engine/tcserver.bat");
        deleteFilein(confdir, "hq-engine/tcruntime-admin.bat");
        deleteFilein(confdir, "hq-engine/tcruntime-admin.sh"); 
        deleteFilein(confdir, "hq-engine/tcruntime-ctl.bat");
        deleteFilein(confdir, "hq-engine/tcruntime-ctl.sh");
        deleteFilein(confdir, "hq-engine/tcruntime-instance.bat");
        deleteFilein(confdir, "hq-engine/tcruntime-instance.sh");
        deleteFilein(confdir, "hq-engine/hq-server/.layout");
        deleteFilein(confdir, "hq-engine/hq-server/.tc-runtime-instance");
        deleteFilein(confdir, "hq-engine/hq-server/README.txt");
        deleteFilein(confdir, "hq-engine/hq-server/bin/tcruntime-ctl.sh");
        deleteFilein(confdir, "hq-engine/hq-server/bin/init.d.sh");
        deleteFilein(confdir, "hq-engine/hq-server/conf/tcserver.keystore");

        // 5. tomcat lib
      fi = new File(confdir,"hq-engine/tomcat-9.0.31.A.RELEASE/lib");
      // Tomcat lib cleanup runs only when this exact tomcat directory name exists under confdir.
      if (fi.exists()) {
        	deleteFilein(fi, "http11ext.jar");
        	deleteFilein(fi, "jasypt-1.9.2.jar");
        	deleteFilein(fi, "tcServer9.jar");
        	deleteFilein(fi, "ecj-4.13.jar");
        	deleteFilein(fi, "ecj-4.18.jar");
      }

      // 7. hq-engine/hq-server/webapps/ROOT/WEB-INF/lib
      fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib");
      if (fi.exists()) {

    	deleteFilein(fi,"commons-logging-1.0.4.jar"); 
    	deleteFilein(fi,"commons-logging-api-1.1.jar");
    	deleteFilein(fi,"jcl-over-slf4j-1.7.25.jar");
    	deleteFilein(fi,"log4j-1.2-api-2.11.1.jar");
    	deleteFilein(fi,"log4j-api-2.11.1.jar");
    	deleteFilein(fi,"log4j-core-2.11.1.jar");
    	deleteFilein(fi,"log4j-slf4j-impl-2.11.1.jar");
    	deleteFilein(fi,"slf4j-api-1.7.25.jar");
    	deleteFilein(fi,"tomcat-jdbc-9.0.31.jar");

    	deleteFilein(fi,"amqp-client-3.5.7.jar");
    	deleteFilein(fi,"spring-amqp.jar");
    	deleteFilein(fi,"spring-rabbit.jar");
    	deleteFilein(fi,"spring-integration-amqp-3.0.8.RELEASE.jar");
    	deleteFilein(fi,"ant-1.9.13.jar");
    	deleteFilein(fi,"ant-launcher-1.9.13.jar");
    	deleteFilein(fi,"velocity-1.6.3.jar");

    	deleteFilein(fi,"groovy-2.5.1.jar");
    	deleteFilein(fi,"groovy-sql-2.5.1.jar");
    	deleteFilein(fi,"groovy-templates-2.5.1.jar");
    	deleteFilein(fi,"groovy-xml-2.5.1.jar");
    	deleteFilein(fi,"jasypt-1.8.jar");

      }

      // 8. hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF
      fi = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF");
      // Removes a logging jar and compiled classes from the tomcatserverconfig web application,
      // with each path given relative to WEB-INF.
      if (fi.exists()) {
    	  deleteFilein(fi,"lib/com.springsource.org.apache.commons.logging-1.1.1.jar"); 
    	  deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/services/SettingsLoaderImpl.class"); 
    	  deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/support/HqAuthenticationFilter.class"); 
    	  deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/support/UntrustedSSLProtocolSocketFactory.class"); 
    	  deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/support/UntrustedSSLProtocolSocketFactory$BogusTrustManager.class"); 
      }

      // hotfix directory의 catalina.policy를 hq-server conf로 복사
      File hotfixdir;
      // The source of catalina.policy follows the same homeBase-first rule as
      // processEVMServerSASHomeHotfix; without that directory the method ends after the deletions.
      if (homeBase != null) {
         hotfixdir = new File(homeBase,"hotfix");
       } else {
         hotfixdir = new File(SASHomePath,"SASEnvironmentManager/" + evmVer+"/hotfix");
       }
       if (!hotfixdir.exists()) {
         return;
       }

      fi = new File(hotfixdir,"catalina.policy");
      if (fi.exists()) {
             // The target is truncated and overwritten. If it cannot be opened or read, the
             // IOException is swallowed and no Copyfile line is logged, since the log call follows
             // copyStream.
             File fo = new File(confdir,"hq-engine/hq-server/conf/catalina.policy");
             FileInputStream fis = null;
             FileOutputStream fos = null;
             try {
                   fis = new FileInputStream(fi);
                   fos = new FileOutputStream(fo);
                   copyStream(fis, fos);
                   addErrorLog("    Copyfile: [" + fo.getPath() + "]");
              } catch (IOException e) {
             } finally {
                            if (fis != null) {
                                     try {
                                           fis.close();
                                     } catch (IOException ieio) { }
                           }
                            if (fos != null) {
                                     try {
                                           fos.close();
                                     } catch (IOException ieio) { }
                           }
              }
      }
}

    public void processEVMAgentSASHomeHotfix() {
        // Unlike the server, the agent home is always derived from SASHomePath: /sas gives
        // /sas/SASEnvironmentManagerAgent/2.5, and homeBase is not consulted.
        String evmagentsashome = SASHomePath + "/SASEnvironmentManagerAgent/" + evmVer;
        processEVMAgentSASHomeHotfix(evmagentsashome);
    }

    public void processEVMAgentSASHomeHotfix(String EVMAgentSASHome) {
        File hotfixdir = new File(EVMAgentSASHome, "hotfix");
        // No existence check is needed: copyFilein returns at once when listFiles gives null for a
        // missing hotfix directory.
        copyFilein(hotfixdir, new File(EVMAgentSASHome));
    }

    public void processEVMAgentSASConfigUIPFix(String EVMAgentConfigBase) { 
         // The source is the SAS home agent hotfix directory while the destination is the config
         // base, so the same hotfix tree is laid over a separate configuration directory.
         String EVMAgentHotfixDir = SASHomePath + "/SASEnvironmentManagerAgent/" + evmVer + "/hotfix";
         File confdir = new File(EVMAgentConfigBase);
         if (!confdir.exists()) {
             addErrorLog("      Config base dir is not exist: [" + confdir.toString() +"]");
             return;
         }
         copyFilein(new File(EVMAgentHotfixDir), confdir);
    }

    private void copyStream(InputStream is, OutputStream os) throws IOException {
        // Reads in 2048-byte chunks and writes only the bytes read, so a final partial chunk is
        // not padded; the caller closes both streams.
        byte[] buf = new byte[2048];
        int bytesRead = 0;

        while ((bytesRead = is.read(buf)) != -1) {
            os.write(buf, 0, bytesRead);
        }
    }

/**
 * srcdir 아래의 파일을 destdir 아래 같은 상대 경로로 복사하고 log에 남긴다. 
 * srcdir이 없으면 아무것도 하지 않는다. 
 * @param srcdir
 * @param destdir
 */
    private void copyFilein(File srcdir, File destdir) {
        File[] files = srcdir.listFiles();
        if (files == null) {
            return;
        }
        // Subdirectories recurse with the matching destination path, so src/a/b.jar lands at
        // dest/a/b.jar; the copy order is whatever listFiles returns.
        for (File fi : files) {
            File fo = new File(destdir, fi.getName());
            if (fi.isDirectory()) {
                copyFilein(fi, fo);
                continue;
            }
            // Creates missing destination directories, since the recursive call creates none and
            // FileOutputStream would fail on an absent parent.
            fo.getParentFile().mkdirs();
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(fi);
                fos = new FileOutputStream(fo);
                copyStream(fis, fos);
                // Logged only after a complete copy; a failure to open or read is swallowed,
                // leaving no log line and possibly a partial target.
                addErrorLog("    Copyfile: [" + fo.getPath() + "]");
            } catch (IOException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ieio) { }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ieio) { }
                }
            }
        }
    }

/**
 * dir 아래의 filepath 파일이 있으면 삭제하고 log에 남긴다. 
 * @param dir
 * @param filepath
 */
    private void deleteFilein(File dir,String filepath) {
    	File fi = new File(dir,filepath);
    	if (fi.exists()) {
    	    // The result of delete is not checked, so the Removefile line records that the file
    	    // existed, not that removal succeeded.
    	    fi.delete();
    	    addErrorLog("    Removefile: [" + fi.getPath() + "]");
    	}
    }

}
