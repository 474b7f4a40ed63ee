/*
 * File task whose process step reads text from the input stream into the owner's fileTrack,
 * passing the target storage along; the output stream and payload are not used.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

class StreamTask extends FileTask {
   final PoiFileStorage owner;
   final PoiFileStorage sink;
   
   StreamTask(PoiFileStorage host,String name,int count,int mode,PoiFileStorage target) {
      super(name,count,mode);
      owner=host;
      sink=target;
   }
   
   @Override
   protected void process(InputStream stream,OutputStream data,Object payload) {
      owner.fileTrack.readText(stream,false,sink,false);
   }
}
