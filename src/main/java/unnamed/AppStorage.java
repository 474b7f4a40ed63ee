/*
 * Finds and remembers a working folder named folderName on a file system, and stores its URL in
 * Settings2 under the key "app". The constructor stores itself in a static field, and getInstance
 * and getRoots use that field, so an object must be built before either is used. initAppDirectory
 * is the main entry point. It checks the stored path, then the cached list of roots from listRoots
 * (largest first), and finally tries to create the folder in a root or in one of its
 * subdirectories. Failures are recorded in errorMessage and not thrown.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public class AppStorage{
  /**
   * Each constructor call replaces this, so the most recently built object is the one the static
   * methods use.
   */
  protected static AppStorage instance;

  protected Settings2 settings;
  protected String folderName;
  /**
   * Filled on the first successful getRoots call and reused after that; a null result from
   * listRoots is not kept, so the next call tries again.
   */
  protected StorageRoot[] roots;

  /**
   * Cleared at the start of initAppDirectory and set by listRoots or by the catch in
   * initAppDirectory.
   */
  protected String errorMessage;

  public AppStorage(String folderName, Settings2 settings){
    this.settings = settings;
    this.folderName = folderName;

    instance = this;
  }

  public static AppStorage getInstance(){
    return instance;
  }

  public static void clearInstance(){
    instance = null;
  }

  /**
   * Only the alias "app" is resolved, to the stored setting; any other alias gives null, and a
   * null alias throws NullPointerException from equals.
   */
  public String resolvePath(String alias) throws IOException, LocalizedException{
    if(alias.equals("app")) return getAppPath();
    return null;
  }

  public static StorageRoot[] getRoots() throws Exception{
    // Static, but it works on the shared instance, so it throws NullPointerException if no object
    // has been constructed yet.
    if(instance.roots == null){

      instance.roots = instance.listRoots();
    }
    if(instance.roots == null){
      throw new Exception(instance.getErrorMessage());
    }
    return instance.roots;
  }

  protected String createSubDirectory(String aliasPath, String path, String dirName, boolean create) throws IOException{
    return createSubDirectory(aliasPath, path, dirName, create, false);
  }

  protected String createSubDirectory(String aliasPath, String path, String dirName, boolean create, boolean hidden) throws IOException{
    path += dirName+"/";
    createDirectory(path, true, hidden);
    return path;
  }

  /**
   * Goes through the entries under path and tries to create folderName inside each one. The first
   * entry where this succeeds wins. When creation fails and depth is above zero, the same search
   * runs inside that entry with one level less. Any exception while listing gives null, as does
   * finding nothing.
   */
  private String findAppDirectory(String path, int depth){
    String result = null;
    try{
      FileConnection rootConn = (FileConnection)ConnectionFactory.openConnection(path, 1);
      Enumeration en = rootConn.list("*", true);
      while(en.hasMoreElements()){
        String subDir = StringUtil.normalizePath(en.nextElement().toString().trim());
        String subPath = path+subDir+folderName+"/";
        //Test write access
        try{
          //If we can create the directory, we assume write access
          createDirectory(subPath, true);
        }catch(Exception ex){
          if(depth > 0){
            // With depth 1, a failing entry "a/" leads to a depth-0 search of the children of
            // "a/", and no deeper.
            subPath = findAppDirectory(path+subDir, depth-1);
            if(subPath == null) continue;
          }else{
            continue;
          }
        }

        //finished, because we found a sub folder
        result = subPath;
        break;
      }
      rootConn.d();
    }catch(Exception ex){
      result = null;
    }
    return result;
  }

  public String getAppPath(){
    return settings.get("app");
  }

  public void setAppPath(String appPath){
    settings.set("app", appPath);
  }

  /**
   * Returns true once a usable path is stored in settings or the stored one is kept. Returns false
   * when nothing could be created, or on an exception, in which case errorMessage is set.
   */
  public boolean initAppDirectory(boolean failIfNoRealDir){
    try{
      StorageRoot root = null;
      boolean realPath = false;
      String appPath = null;
      this.errorMessage = null;
      //Try to get the current application path from settings
      String tmpPath = settings.get("app");
      // The length check skips null, empty and one-character values, so no connection is opened
      // for them.
      if(tmpPath != null && tmpPath.length() > 1){
        try{
          FileConnection conn = (FileConnection)ConnectionFactory.openConnection(tmpPath);
          boolean isDirectory = conn.m() && conn.n();
          root = new StorageRoot(tmpPath, conn.f());
          conn.d();
          // realPath is assigned only after root, so root is never null when realPath is true. Any
          // exception leaves realPath false.
          realPath = isDirectory;
        }catch(Exception ex){
          //Ignore
        }
        // A working stored path on a root larger than 512000000 is kept without listing the roots
        // at all.
        if(realPath && root.size > 512000000) return true;
      }

      roots = getRoots();

      // With a single root under the threshold, and failIfNoRealDir false, nothing is created; the
      // result only says whether the stored path worked.
      if(roots == null || (roots.length == 1 && roots[0].size < 512000000 && !failIfNoRealDir)) return realPath;

      //Use an app folder already found in one of the roots
      for(int i=0; i<roots.length; i++){
        // The roots are sorted largest first, so the largest qualifying root with an existing
        // folder wins. A lone root qualifies whatever its size.
        if(roots[i].appPath != null && (roots.length == 1|| roots[i].size > 512000000)){
          settings.set("app", roots[i].appPath);
          return true;
        }
      }
      if(realPath) return true;

      for(int i=0; i<roots.length; i++){
        try{
          // When there are several roots, index 0 (the largest) is skipped if it is internal. For
          // example, with roots [C: larger, E: smaller], only E is tried.
          if(roots.length <= 1 || i != 0 || !roots[i].internal){
            tmpPath = StringUtil.normalizePath(roots[i].path) + folderName+"/";

            try{
              createDirectory(tmpPath, true);
              appPath = tmpPath;
              break;
            }catch(Exception ex2){
              //Look for a sub directory where the app folder can be created
              appPath = findAppDirectory(roots[i].path, 0);
              if(appPath == null){
                //Search one level deeper
                appPath = findAppDirectory(roots[i].path, 1);
                // If no sub-directory was found here either, the next root is tried.
                if(appPath == null) continue;
              }
              break;
            }
          }
        }catch(Exception ex){
        }
      }

      // errorMessage stays null in this case, because it was cleared at the start.
      if(appPath == null) return false;

      settings.set("app", appPath);
    }catch(Exception ex){
      // Also catches the exception that getRoots throws when listing failed, so its message ends
      // up here.
      errorMessage = "0104 Could not create application directory! ("+ex.getMessage()+")";
      return false;

    }
    return true;
  }

  private StorageRoot[] listRoots(){
    Enumeration en = StorageRootFinder.findRoots();

    Vector rootList = new Vector();
    while(en.hasMoreElements()){
      String rootPath = (String)en.nextElement();
      FileConnection rootConn = null;
      try{
        rootConn = (FileConnection)ConnectionFactory.openConnection((rootPath.startsWith("/") ? "file://"+rootPath : "file:///"+rootPath), 1);

        if(rootConn.m() && rootConn.n()){
          StorageRoot root = new StorageRoot(rootConn.r(), rootConn.f());
          // indexOf uses StorageRoot.equals, which needs the same positive size and the same path.
          // A duplicate replaces the earlier entry only when the new one has realPath set.
          int idx = rootList.indexOf(root);
          if(idx == -1) rootList.addElement(root);
          else if(root.realPath){
            rootList.removeElementAt(idx);
            rootList.addElement(root);
          }

          //Find the application directory
          Enumeration en1 = rootConn.list("*", true);
          while(en1.hasMoreElements()){
            // The entry name is lowercased before its ending is compared with folderName, with or
            // without a trailing slash.
            String subDir = en1.nextElement().toString().toLowerCase();
            if(subDir.endsWith(folderName) || subDir.endsWith(folderName+"/")){
              root.appPath = StringUtil.normalizePath(rootConn.r())+subDir;
              root.appPath = StringUtil.normalizePath(root.appPath);
              break;
            }
          }

          rootConn.d();
        }

      }catch(Exception ex){
        ex.printStackTrace();
        if(rootConn != null){
          try{
            rootConn.d();
          }catch(Exception ex1){
          }
        }
        this.errorMessage = "0107 (2)Could not open filesystem root @ ("+ex.getMessage()+")";
        return null;
      }
    }

    StorageRoot[] stringList;
    int length = rootList.size();
    if(length > 0){
      stringList = new StorageRoot[length];
      for(int i=0; i<stringList.length; i++){
        stringList[i] = (StorageRoot)rootList.elementAt(i);
      }

      //Sort the roots by size, largest first - this is a simple bubble sort
      for(int i=1; i<stringList.length; i++){
        for(int j=0; j<stringList.length-1; j++){
          if(stringList[j].size < stringList[j+1].size){
            StorageRoot tmp = stringList[j];
            stringList[j] = stringList[j+1];
            stringList[j+1] = tmp;
          }
        }
      }
    }else{
      // No roots gives an empty array, not null, so getRoots returns it without throwing.
      stringList = new StorageRoot[0];
    }

    return stringList;
  }

  public String getErrorMessage(){
    return errorMessage;
  }

  /** Static helper methods for file handling **/

  public static boolean directoryExists(String dir){
    // Values that are null, empty or one character long are rejected before a connection is
    // opened. Any exception also gives false.
    if(dir == null || dir.length() <= 1) return false;

    boolean ret = false;
    try{
      FileConnection conn = (FileConnection)ConnectionFactory.openConnection(dir, 1);
      ret = conn.m();
      conn.d();
    }catch(Exception ex){
      ret = false;
    }
    return ret;
  }

  public static boolean createDirectory(String dir, boolean create) throws IOException{
    return createDirectory(dir, create, false);
  }

  /**
   * Returns true when the path already passes the check or has just been created, and false when
   * it is absent and create is false. The LocalizedException thrown inside is caught by this
   * method's own catch. With create set, it comes back out as an IOException with the path
   * appended; otherwise the result is false.
   */
  public static boolean createDirectory(String dir, boolean create, boolean hidden) throws IOException{
    boolean ret = false;
    FileConnection conn = null;
    try{
      // Set early so that only the branch with no creation, or the catch, makes the result false.
      ret = true;
      conn = (FileConnection)ConnectionFactory.openConnection(dir);
      if(conn.m()){
        if(!conn.n()){
          throw new LocalizedException("0108 createDirectory(@) a file with the same name already exists!", dir);
        }
      }else if(create){
        conn.l();
      }else{
        ret = false;
      }

      if(hidden) conn.a(true);

      conn.d();
    }catch(Exception ex){
      if(conn != null){
        try{
          conn.d();
        }catch(Exception ex1){
        }
      }
      if(create){
        throw new IOException(ex.getMessage()+" "+dir);
      }else{
        ret = false;
      }
    }

    return ret;
  }
}
