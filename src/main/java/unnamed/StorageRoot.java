/*
 * Describes one storage root, using its URL, size, flags derived from the path and an optional app
 * folder.
 */
package unnamed;

public class StorageRoot{
  public String path;
  public long size;
  public boolean realPath;
  public boolean internal;
  public String appPath;

  public StorageRoot(String path, long size){
    this.path = path.startsWith("file") ? path : "file:///"+path;
    this.size = size;
    this.realPath = this.path.indexOf(':') != this.path.lastIndexOf(':');
    this.internal = this.path.indexOf("C:") != -1 || this.path.indexOf("c:") != -1;
  }

  @Override
  public boolean equals(Object obj){
    if(obj instanceof StorageRoot){
      StorageRoot root = (StorageRoot)obj;
      // A size of zero never matches, not even the same object.
      if(root.size > 0 && root.size == size){
        return path.equals(root.path);
      }
    }
    return false;
  }

  @Override
  public String toString(){
    return path+" size:"+size+" realPath:"+realPath+" internal:"+internal+" appPath:"+appPath;
  }
}
