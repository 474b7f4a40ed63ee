package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * An atlas: an ordered list of MapLayer3 layers with a current index that selects the active map.
 */
public class MapAtlas extends ItemRenderer
{
	public Vector	layers				= new Vector ();

	private int		currentIndex    	= 0;



	public MapAtlas (String propertyFile)
	{
		// Paths containing "/net/" get renderer type 14, and all others get type 2.
		super ((propertyFile.indexOf ("/net/") == -1) ? 2 : 14);
		loadFromFileName (true, propertyFile);
	}

	public MapAtlas (byte[] data, int type) throws Exception
	{
		super (2);
		loadFromBytes (false, data, "");
		this.type = type;
	}

	@Override
	protected void loadFromProperties (boolean allowNelements,
			PropertyTable props, String propertyFile)
	{
		super.loadFromProperties (allowNelements, props, propertyFile);
		int k = 0;
		try
		{
			// Reads mapType0, mapType1, and so on until the first missing index. A missing mapName
			// ends loading silently, keeping the layers read so far.
			while (true)
			{
				String mapType = (String) props.get ("mapType" + k);
				if (mapType == null)
					break;
				String mapName = props.getRequired ("mapName" + k);
				MapLayer3 layer = new MapLayer3 (mapType, mapName);
				layers.addElement (layer);
				k++;
			}
		} catch (Exception e)
		{
		}
	}

	private static ItemRenderer[] loadAtlases (String rootPath, Vector atlasPaths)
			throws LocalizedException
	{
		Vector vector = new Vector ();
		FileConnection connection = (FileConnection) ConnectionFactory
				.openConnection (rootPath, 1);
		int k;
		for (k = 0; atlasPaths != null && k < atlasPaths.size (); k++)
		{
			vector.addElement (new MapAtlas ((String) atlasPaths
					.elementAt (k)));
		}

		// Atlas files given explicitly are added first. Then the root is scanned recursively for
		// files named atlas.mf, skipping names that begin with a dot.
		if (connection.exists ())
		{
			if (!connection.isDirectory ())
			{
				throw new LocalizedException ("0058 "
						+ "MapAtlas.reload() - Root must be a diretory!");
			}
			Enumeration elements = connection.list ("*", true);
			while (elements.hasMoreElements ())
			{
				String nextElement = elements.nextElement ().toString ();
				if (nextElement.charAt (0) != '.'
						&& (nextElement.toLowerCase ().indexOf ("atlas.mf") != -1))
				{
					String fullPath = connection.getURL () + nextElement;
					try
					{
						vector.addElement (new MapAtlas (fullPath));
					} catch (Exception e)
					{
						AppLog.logErrorWithCause ("Atlas load ", e);
					}
				}
			}
		}
		connection.close ();

		ItemRenderer[] atlases = ItemRenderer.fromVector (vector);
		// The result is cached under type 2, which getAllAtlases and getAtlas read back.
		ItemRenderer.putCache (2, atlases);
		return atlases;
	}

	public static ItemRenderer[] getAllAtlases ()
	{
		return ItemRenderer.getAllByType (2);
	}

	public static ItemRenderer findByName (ItemRenderer[] name,
			String given_name)
	{
		ItemRenderer renderer = null;
		int k = 0;
		while (k < name.length)
		{
			if (name[k].name.equals (given_name))
			{
				renderer = name[k];
				break;
			}
			k++;
		}
		return renderer;
	}

	private static void linkMaps (ItemRenderer[] maps,
			ItemRenderer[] atlases)
	{
		Hashtable mapIndex = MapDescriptor3.indexByName (maps);
		for (int k = 0; k < atlases.length; k++)
			((MapAtlas) atlases[k]).resolveMaps (mapIndex);
	}

	private void resolveMaps (Hashtable mapIndex)
	{
		for (int k = 0; k < layers.size (); k++)
		{
			MapLayer3 layer = (MapLayer3) layers.elementAt (k);
			// Layers whose map name, in lower case, has no loaded descriptor are removed. The
			// index steps back so the next layer is not skipped.
			Object mapDesc = mapIndex.get (layer.mapName.toLowerCase ());
			if ((mapDesc != null) && (mapDesc instanceof MapDescriptor))
			{
				layer.descriptor = (MapDescriptor) mapDesc;
				// Counts how many atlases use each map. UnindexedMapFilter relies on this count.
				layer.descriptor.indexCount++;
			} else
			{
				layers.removeElementAt (k);
				k--;
			}
		}
	}

	@Override
	public String toPropertyString (boolean simplified)
	{
		StringBuffer sb = new StringBuffer (512);
		sb.append (super.toPropertyString (simplified)).append ("\n");
		Enumeration enumeration = this.layers.elements ();
		int k = 0;
		while (enumeration.hasMoreElements ())
		{
			MapLayer3 layer = (MapLayer3) enumeration
					.nextElement ();
			sb.append ("mapName" + k + "=");
			sb.append (layer.mapName);
			sb.append ("\n");
			sb.append ("mapType" + k + "=");
			sb.append (layer.mapType);
			sb.append ("\n");
			k++;
		}
		return sb.toString ();
	}

	public static ItemRenderer getAtlas (int index)
	{
		return ItemRenderer.getByType (2, index)[0];
	}

	public static ItemRenderer resolveByName (String name)
	{
		boolean oneLayer = true;
		if (name.startsWith ("@"))
			name = name.substring (1, name.length ());
		else oneLayer = false;
		// A leading "@" selects a cached atlas by index. Any other name is parsed as a map number.
		// Non-numeric input throws NumberFormatException.
		int nameNoPrefix = Integer.parseInt (name);
		ItemRenderer atlas = null;
		if (oneLayer == true)
		{
			atlas = getAtlas (nameNoPrefix);
			if (atlas != null)
				((MapAtlas) atlas).resolveMaps (MapDescriptor3
						.indexByName (MapDescriptor.getAllMaps ()));
		} else
			atlas = MapDescriptor.loadFirst (nameNoPrefix);
		return atlas;
	}

	public static ItemRenderer findBestMatch ( ItemRenderer selected,
			GeoPoint2 point
			,	ItemRenderer[] atlases)
	{

		ItemRenderer iterator = null;
		double bestHeight = 0.0;
		try
		{
			MapDescriptor selectedDesc = selected.getCurrentMap ();
			if (atlases == null)

				atlases = loadAll (3);

			for (int k = 0; k < atlases.length; k++)
			{

				MapDescriptor iteratorDesc = atlases[k]
						.getCurrentMap ();
				// Maps whose key prefixes the selected name are skipped. Among maps covering the
				// point, the one with the highest scale ratio wins; it stays null if no ratio
				// exceeds 0.
				if ((selected.name
						.startsWith (iteratorDesc.key) == false))
				{
					if (iteratorDesc.toXyIfInside (point) != null)
					{
						double ratio = selectedDesc
								.getScaleRatio (iteratorDesc);

						if (bestHeight < ratio)
						{
							iterator = atlases[k];
							bestHeight = ratio;
						}
					}
				}
			}
		} catch (Exception e)
		{
			AppLog.logErrorWithCause ("", e);
		}

		return iterator;
	}

	public static ItemRenderer[] filterMatching (ItemRenderer[] maps,
			GeoPoint2 point)
	{
		Vector filtered = new Vector ();
		{
			int k = 0;
			while (k < maps.length)
			{
				if (maps[k].contains (point))
					filtered.addElement (maps[k]);
				k++;
			}
		}
		ItemRenderer[] s = ItemRenderer.fromVector (filtered);
		return s;
	}

	public static ItemRenderer[] filterByList ( ItemRenderer[] renderers
			,	PointList pointList)
	{

		Vector validRenderers = new Vector ();
		int listLen = pointList.size ();
		ItemRenderer[] out;
		if (listLen == 0)
			out = null;
		else
		{
			Object[] vector = pointList.toArray ();
			for (int pindex = 0; pindex < listLen; pindex++)
			{
				GeoPoint2 point = (GeoPoint2) vector[pindex];
				for (int k = 0; k < renderers.length; k++)
				{
					if (renderers[k].contains (point))
					{
						renderers[k].anchor = point;
						if (validRenderers.contains (renderers[k]) == false)
							validRenderers.addElement (renderers[k]);
					}
				}
			}
			// The last point is checked again so that covering renderers end with it as their
			// anchor. Each renderer keeps the last point in the list that it contains. An empty
			// list returns null.
			GeoPoint2 p2 = (GeoPoint2) pointList.get (listLen - 1);
			for (int k = 0; k < renderers.length; k++)
			{
				if (renderers[k].contains (p2))
				{
					renderers[k].anchor = p2;
					if (validRenderers.contains (renderers[k]) == false)
						validRenderers.addElement (renderers[k]);
				}
			}
			ItemRenderer[] result = ItemRenderer.fromVector (validRenderers);
			out = result;
		}
		return out;
	}

	public static ItemRenderer[] loadAll (int flags)
	{
		return load (flags, (StringBuffer) null);
	}


	private static int indexOfAtlas (MapDescriptor2[] descriptors,
			String directoryName)
	{
		int k = 0;
		while (k < descriptors.length)
		{
			String name = descriptors[k].group;
			if (name != null)
				if (name.trim ().equals (directoryName))
					return k;
			k++;
		}

		return -1;
	}

	public static int computeFileHash ()
	{
		int hash = 1;
		FileConnection dir = null;
		try
		{
			String st = AppHolder.getApp ().loadText ("maps");
			dir = (FileConnection) ConnectionFactory.openConnection (st,
					1);
			if ((dir.exists () == true) && (dir.isDirectory () == true))
			{
				Enumeration list = dir.list ("*", true);
				while (list.hasMoreElements ())
				{
					Object s = list.nextElement ();
					// XOR of the lower-cased entry names, so order does not matter. However, a
					// duplicated name cancels itself out.
					hash = hash
							^ s.toString ().toLowerCase ().hashCode ();
				}
			}
		} catch (Exception e)
		{
		} finally
		{
			if (dir != null)
				try
				{
					dir.close ();
				} catch (Exception e)
				{
				}
		}
		return hash;
	}

	private static String[] findStaleAtlasFiles () throws Exception
	{
		String diretoryName = MapDownloadTask.getMapsDirectory ();
		Vector vector = new Vector ();
		FileIndex list = new FileIndex (1,
				new String[ ] {diretoryName });
		int size = list.size ();
		MapDescriptor2[] descriptors = MapDownloadTask
				.loadMapDescriptors (3);
		for (int k = 0; k < size; k++)
		{
			String directoryName = list.get (k).path;
			// Converts "/name/atlas.mf" to "name" so it can be compared with the descriptor
			// groups.
			int at = (directoryName.startsWith ("/") == true) ? 1 : 0;
			directoryName = directoryName.substring (at, directoryName
					.length ()
					- "/atlas.mf".length ());
			int index = indexOfAtlas (descriptors, directoryName);
			String stale = StringUtil.normalizePath(diretoryName)
					+ directoryName;
			if (index < 0)
				vector.addElement (stale);
			else
				try
				{
					// an atlas that cannot be parsed is stale
					new MapAtlas (list.get (k).url);
					MapDescriptor2 descriptor = descriptors[index];
				} catch (Exception e)
				{
					vector.addElement (stale);
					e.printStackTrace ();
				}
		}
		int scount = vector.size ();
		String[] s1 = new String[scount];
		for (int k = 0; k < scount; k++)
			s1[k] = (String) vector.elementAt (k);
		return s1;
	}

	public static ItemRenderer[] load (int flags, StringBuffer eventReceiver)
	{
		try
		{
			ItemRenderer[] maps;
			// Flag bits: 1 atlases, 4 maps, 8 sorting (rejected), 16 keep empty maps, 32 sync, 128
			// only selected, 256 keep unselected.
			boolean loadMaps = (flags & 4) > 0;
			boolean loadAtlases = (flags & 1) > 0;
			boolean skipEmptyMaps = (flags & 16) > 0;
			boolean syncRequired = (flags & 32) > 0;
			boolean excludeUnselected = (flags & 256) > 0;
			boolean selectedMaps = (flags & 128) > 0;
			if ((syncRequired == true) && (loadMaps == true))
			{

				MapLoader.getInstance ().refreshProperties ();
				String[] toDelete = findStaleAtlasFiles ();
				{
					int k = 0;
					while (k < toDelete.length)
					{
						AppLog.writeLine ("   toDelete: \""
								+ toDelete[k] + "\"");
						k++;
					}
				}
				try
				{
					// Deletion and download failures do not stop loading. A failed download
					// removes every known map descriptor.
					FileTask.deleteAll (toDelete, true);
				} catch (Exception ex)
				{
				}

				try
				{
					MapLoader.getInstance ().downloadMaps (
							MapDownloadTask.getMapsDirectory ());
				} catch (Exception ee)
				{
					MapDescriptor2[] descriptors = MapDownloadTask
							.loadMapDescriptors (3);
					if (descriptors != null)
					{
						for (int k = 0; k < descriptors.length; k++)
							MapDownloadTask.removeMap (descriptors[k]);
					}
				}
			}
			Vector atlasNames;
			if ((loadAtlases == true) && (loadMaps == true))
				atlasNames = new Vector ();
			else atlasNames = null;

			if (loadMaps == true)
				try
				{
					maps = MapDescriptor.findMaps (AppHolder.getApp ()
							.loadText ("maps"), eventReceiver, atlasNames,
							syncRequired);
				} catch (Exception ex)
				{
					throw ex;
				}
			else
				maps = MapDescriptor.getAllMaps ();

			ItemRenderer[] allAtlases = null;
			if (loadAtlases == true)
			{
				if (loadMaps == true)
					allAtlases = loadAtlases (AppHolder.getApp ()
							.loadText ("atlas"), atlasNames);
				else allAtlases = getAllAtlases ();
				linkMaps (maps, allAtlases);
			}
			if (loadAtlases == true)
			{
				if ((flags & 8) > 0)
					throw new Exception ("Sorting is not implemented!");
				if ((selectedMaps == true) && (allAtlases != null))
					allAtlases = ItemRenderer.filter (allAtlases,
							new SelectedMapFilter ());
				else if ((excludeUnselected == false) && (allAtlases != null))
					allAtlases = ItemRenderer.filter (allAtlases,
							new UnselectedMapFilter ());
				if ((skipEmptyMaps == false) && (allAtlases != null))
					allAtlases = ItemRenderer.filter (allAtlases,
							new UnindexedMapFilter ());
			} else throw new Exception (
					"Neither Maps nor Atlanten are requested, ??");
			return allAtlases;
		} catch (Throwable t)
		{
			// Checked exceptions from loading reach callers unchecked.
			throw rethrowUnchecked (t);
		}
	}

	public MapLayer3[] getMapDescriptors ()
	{
		MapLayer3[] subMaps = new MapLayer3[layers.size ()];
		int k = 0;
		while (k < layers.size ())
		{
			subMaps[k] = (MapLayer3) layers.elementAt (k);
			k++;
		}
		return subMaps;
	}

	/**
	 * Reads the header of every layer's map, so the tile names and keys are at hand before tiles
	 * are collected.
	 */
	public void initKeys ()
	{
		for (int k = 0; k < layers.size (); k++)
			((MapLayer3) layers.elementAt (k)).descriptor.getInfo ();
	}

	public int[] getScaleFactors ()
	{
		int[] mScales = null;
		if (layers.size () > 0)
		{
			mScales = new int[layers.size ()];
			Object obj = layers.elementAt (0);
			MapDescriptor descriptor = null;
			if (obj instanceof MapDescriptor)
				descriptor = (MapDescriptor) obj;
			else if (obj instanceof MapLayer3)
				descriptor = ((MapLayer3) obj).descriptor;
			int k = 0;
			while (k < layers.size ())
			{
				MapDescriptor desc2 = null;
				obj = layers.elementAt (k);
				if (obj instanceof MapDescriptor)
					desc2 = (MapDescriptor) obj;
				else if (obj instanceof MapLayer3)
					desc2 = ((MapLayer3) obj).descriptor;
				if ((descriptor != null) && (desc2 != null))
					mScales[k] = (int) Math
							.floor (((double) descriptor.mapHeight)
									/ desc2.mapHeight);
				k++;
			}
		}
		return mScales;
	}

	public void setCurrentIndex (int index)
	{
		// 999999 selects the last layer. Out-of-range indices are ignored.
		if (index == 999999)
			index = layers.size () - 1;
		if (index < layers.size ())
			currentIndex = index;
	}

	public int getMapCount ()
	{
		return layers.size ();
	}

	public int getCurrentIndex ()
	{
		return currentIndex;
	}

	public String getCurrentMapType ()
	{
		MapLayer3 layer = (MapLayer3) layers
				.elementAt (currentIndex);
		return layer.mapType;
	}

	public boolean moveBy (int n)
	{
		boolean changed = false;
		// Moving stops at either end. An overshoot is clamped to the valid range.
		if (((n <= 0) || (currentIndex < layers.size () - 1))
				&& ((n >= 0) || (currentIndex != 0)))
		{
			currentIndex += n;
			if (currentIndex >= layers.size ())
				currentIndex = layers.size () - 1;
			if (currentIndex < 0)
				currentIndex = 0;
			changed = true;
		}
		return changed;
	}

	public MapDescriptor getMap (int index)
	{
		if ((layers != null) && (layers.size () > index))
		{
			MapLayer3 ml = (MapLayer3) layers.elementAt (index);
			return ml.descriptor;
		}
		throw new RuntimeException ("No MapDescriptor MapCount: "
				+ ((layers == null) ? "(null)" : "" + layers.size ())
				+ " idx: " + index + " mCurrentMapIdx: " + currentIndex
				+ " mMapNickName: " + name);
	}

	@Override
	public MapDescriptor getCurrentMap ()
	{
		return getMap (currentIndex);
	}

	@Override
	public int hashCode ()
	{
		return name.hashCode () ^ layers.size ();
	}

	@Override
	public boolean equals (Object obj)
	{
		return ((obj instanceof MapAtlas)
				&& (((MapAtlas) obj).name.equals (name)) && hashCode () == ((MapAtlas) obj)
				.hashCode ());
	}

	@Override
	public int appendInfo (StringBuffer output)
	{
		return getCurrentMap ().checkEncryption (output);
	}

	public void setCurrentByLocation (GeoPoint2 point)
	{
		if (point != null)
			if ((currentIndex < 0)
					|| (!((MapLayer3) layers
							.elementAt (currentIndex)).descriptor
							.isInside (point)))
			{
				int k = 0;
				while (k < layers.size ())
				{
					if (((MapLayer3) layers.elementAt (k)).descriptor
							.isInside (point))
					{
						currentIndex = k;
						break;
					}
					k++;
				}
			}
	}

	@Override
	public boolean contains (GeoPoint2 point)
	{
		return indexOfLocation (point) != -1;
	}

	public int indexOfLocation (GeoPoint2 point)
	{
		if (point != null)
		{
			for (int k = 0; k < layers.size (); k++)
			{
				MapLayer3 layer = (MapLayer3) layers.elementAt (k);
				// Flag 16 switches the test from isInside to containsPoint.
				boolean inside = ((flags & 16) != 0) ? layer.descriptor
						.containsPoint (point) : layer.descriptor
						.isInside (point);
				if (inside == true)
					return k;
			}
		}

		return -1;
	}

	@Override
	public String getSizeKm ()
	{
		try
		{
			if (layers.size () > 0)
			{
				MapLayer3 msh = (MapLayer3) layers.elementAt (0);
				if (msh.descriptor != null)
				{
					return msh.descriptor.getScaleText ();
				}
			}
		} catch (Exception ex)
		{
			AppLog.logErrorWithCause ("getSizeKm", ex);
		}

		return null;
	}

	@Override
	public String getKeyName ()
	{
		return "@" + super.getKeyName ();
	}

	static MapAtlas findAtlas (String nickName, boolean longSearch)
	{
		ItemRenderer[] atlases = loadAll ((longSearch == false) ? 1
				: 7);
		MapAtlas result = null;
		if (atlases != null)
			for (int k = 0; k < atlases.length; k++)
			{
				if (atlases[k] instanceof MapAtlas)
				{
					MapAtlas atlas = (MapAtlas) atlases[k];
					if (atlas.getName ().equals (nickName))
					{
						result = atlas;
						break;
					}
				}
			}
		return result;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked (
			Throwable thrown) throws T
	{
		// Generic cast trick: the compiler treats T as unchecked, so the original throwable
		// propagates as is.
		throw (T) thrown;
	}
}
