/*
 * Lets the user download the tiles of each map layer that cover the rectangle between two points.
 * The constructor collects the atlas layers, optionally places one extra descriptor in front, and
 * builds a choice group and a gauge per layer in reverse layer order; updateSizeLabels fills in
 * estimates. The load command runs this object on a new thread that walks each checked layer's
 * tile grid and fetches tiles missing on disk, reading the cancel flag and choice states on every
 * tile. The outcome, an exception or null, is posted back to the UI through PreloadFailureTask.
 */
package fendelor.map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import unnamed.GuiMaster;
import unnamed.Segment;
import unnamed.CommandListener;
import unnamed.FileTask;
import unnamed.GeoPoint2;
import unnamed.Item;
import unnamed.ItemStateListener;
import unnamed.Label;
import unnamed.MapAtlas;
import unnamed.MapDescriptor;
import unnamed.ItemRenderer;
import unnamed.MapLayer3;
import unnamed.MapLoader;
import unnamed.MathUtil;
import unnamed.PreloadFailureTask;
import unnamed.ScreenItem;
import unnamed.StringUtil;

public abstract class MapPreloader extends Form implements CommandListener, ItemStateListener, Runnable
{
   private static final Segment loadCommand = new Segment("Laden", 1, 3);
   private static final Segment cancelCommand = new Segment("Abbrechen", 3, 2);
   private boolean cancelled;
   private GeoPoint2[] sources;
   private MapLayer3[] layers;
   private int layerCount;
   private ChoiceGroup[] groupWidgets;
   private Gauge[] gauges;
   public MapPreloader(GeoPoint2[] sources, MapAtlas atlas)
   {
      super("Karten Download");
      setTicker(null);
      a(loadCommand);
      a(cancelCommand);
      setCommandListener(this);
      a((ItemStateListener)this);
      this.sources = sources;
      this.layers=atlas.getMapDescriptors();
      // No layer counts unless atlas flag 4 is set. If a descriptor is then prepended, the count
      // becomes 1 and that only entry refers to layers[0].
      layerCount=(atlas.flags&4)==0?0:layers.length;
      try
      {
         ItemRenderer[] vecAtlas = MapAtlas.loadAll(131);
         if( vecAtlas!=null && vecAtlas.length>0 )
         {
            MapLayer3[] rAtlas = ((MapAtlas)vecAtlas[0]).getMapDescriptors();
            if(rAtlas!=null && rAtlas.length>0)
            {
               // The extra descriptor goes in front at index 0, shifting all atlas layers up by
               // one.
               MapLayer3[] exLayers = new MapLayer3[layers.length+1];
               System.arraycopy(layers, 0, exLayers, 1, layers.length);
               layers=exLayers;
               layers[0] = rAtlas[0];
               layerCount++;
            }
         }
      }
      catch (Exception ex) { ex.printStackTrace(); }
      if(layerCount>0)
      {
         groupWidgets = new ChoiceGroup[layerCount];
         gauges=new Gauge[layerCount];
         int i=0;
         // Widget i shows layers[layerCount-i-1]. The last widget, which maps to layers[0], gets a
         // fixed label instead of a mapType.
         for(;i<layerCount-1;i++)
         {
            groupWidgets[i]=new ChoiceGroup("", 2);
            groupWidgets[i].a(layers[layerCount-i-1].mapType, null);
            gauges[i]=new Gauge("", false, 100, 0);
            a((Item)groupWidgets[i]);
            a(gauges[i]);
         }
         groupWidgets[i]=new ChoiceGroup("", 2);
         groupWidgets[i].a("H\u00F6hendaten", null);
         gauges[i]=new Gauge("", false, 100, 0);
         a((Item)groupWidgets[i]);
         a(gauges[i]);
         updateSizeLabels(0);
      }
   }
   /**
    * Estimates tile count and megabytes from the pixel span of the two points. With ls=256 and
    * imgSize 0, imgSize becomes 32768. A 1024 by 512 span gives ceil(524288/65536)=8 files. That
    * makes 8/1e6*32768 ≈ 0.26, shown as "0.2MB".
    */
   public void updateSizeLabels(int imgSize)
   {
      for(int i=0;i<layerCount;i++)
      {
         int idx=layerCount-i-1;
         MapDescriptor benv=layers[idx].descriptor;
         int[] xy1=benv.toXy(sources[0]);
         int[] xy2=benv.toXy(sources[1]);
         float dlon=MathUtil.abs(xy1[0]-xy2[0]);
         float dlat=MathUtil.abs(xy1[1]-xy2[1]);
         int ls=benv.getInfo().tiledWidth;
         // NOTE: default size per tile
         if(imgSize<=0)imgSize=ls*ls/2;
         double files = Math.ceil(dlon*dlat/(ls*ls));
         double mbs=(files/(1000*1000))*imgSize;
         // Values under 0.1 become "0", and for that string the substring below keeps the single
         // character "0".
         String mb=mbs>=0.1f?""+mbs:"0";
         gauges[i].b((int)files);
         groupWidgets[i].setLabel("Datengr\u00f6sse ca. "+mb.substring(0, mb.indexOf(".")+2)+"MB");
         groupWidgets[i].setSelectedIndex(0, true);
      }
   }
   @Override
   public void onItemStateChanged(Item item)
   {
   }
   @Override
   public void run()
   {
      Exception error = null;
      try
      {
         for(int i=0;i<layerCount;i++)
         {
            // Same reverse mapping as the widgets, so widget and gauge i always belong to this
            // layer.
            int layer = layerCount-i-1;
            MapDescriptor benv=layers[layer].descriptor;
            String baseDir=StringUtil.normalizePath(FileTask.parentPath(benv.getMapFileName()))+benv.getInfo().path;
            int[] xy1=benv.toXy(sources[0]);
            int[] xy2=benv.toXy(sources[1]);
            int ls=benv.getInfo().tiledWidth;
            // Pixel coordinates divided by the tile width give tile indices. Both axes are then
            // ordered so the loops run from the smaller to the larger index.
            int w1 = xy1[0] / ls;
            int h1 = xy1[1] / ls;
            int w2 = xy2[0] / ls;
            int h2 = xy2[1] / ls;
            int rtw,rth;
            if(w1>w2)
            {
               rtw = w1;
               w1 = w2;
            }
            else
            {
               rtw = w2;
            }
            if(h1 > h2)
            {
               rth = h1;
            }
            else
            {
               rth = h2;
               h2 = h1;
               h1 = rth;
            }
            int progress = 0;
            int failures = 0;
            boolean skipLayer = false;
            for(int y=w1;y<=rtw;y++)
            {
               for(int x=h2;x<=rth;x++)
               {
                  // unchecked layers are skipped
                  skipLayer = !groupWidgets[i].b(0) || cancelled;
                  if(skipLayer)break;
                  // Progress counts every tile visited, including ones already on disk.
                  gauges[i].a(++progress);
                  String fileName=benv.getInfo().buildTileUrlAt(y, x);
                  String fullName=benv.getInfo().getPrefixedTileUrl(baseDir, y, x);
                  if(!FileTask.exists(fullName))
                  {
                     try
                     {
                        MapLoader.getInstance().loadFileWithStatus(fullName, fileName, -1, null);
                        // Only consecutive failures count. The eleventh in a row rethrows and ends
                        // the whole run, and that exception is reported.
                        failures=0;
                     }
                     catch(Exception ex)
                     {
                        if(++failures>10)throw ex;
                     }
                  }
               }
               if(skipLayer)break;
            }
            if(cancelled)
            {
               // NOTE: whole download cancelled
               return;
            }
         }
      }
      catch(Exception e2)
      {
         error = e2;
      }
      finally
      {
         // NOTE: report the result (error or null) on the UI
         GuiMaster.postRunnable(new PreloadFailureTask(this, this, error));
      }
   }
   @Override
   public void commandAction(Segment c, ScreenItem displayable)
   {
      // A download thread is started only when h() returns null.
      if(c==loadCommand && h()==null)
      {
         new Thread(this).start();
         setTicker(new Label("Lade Karten..."));
      }
      else if(c==cancelCommand)
      {
         // The flag is read by the download thread, which stops at its next tile.
         cancelled=true;
         hide();
      }
      else
      {
         hide();
      }
   }
   @Override
   public abstract void hide();
}
