package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Base of the map entries the user picks: a single map (MapDescriptor) or an atlas of map layers
 * (MapAtlas). Besides the common descriptor keys it keeps the registry of the scanned entries by
 * type (1 maps, 2 atlases); each list is written to the app folder, so an unchanged map folder
 * needs no rescan after a restart.
 */
public abstract class ItemRenderer extends MapDescriptor3 {
    /** Display name; atlas layers link maps by it, case-insensitively. */
    public String name;
    /** 4 preload/online, 8 net map, 0x10 3D (box test instead of the reference triangles). */
    public int flags;
    /** 1 map, 2 atlas (a "/net/" one also has the flags 4 and 8). */
    public int type;
    public int formatVersion;
    /** Folder of the descriptor file as a file URL with a trailing '/'. */
    public String basePath;
    /** URL of the descriptor file (map.mf or atlas.mf). */
    public String fileName;
    /** Registry key: the index in the list of its registry type. */
    public String key;
    /** How many atlas layers use this map. */
    public int indexCount;
    /** The point that made a list search pick this entry. */
    public GeoPoint2 anchor;
    private String provider;

    private static final Hashtable registry = new Hashtable();

    /** type: the kind (1 map, 2 atlas) with the bits 4 and 8 of an online entry ("/net/": 13, 14), which become flags. */
    protected ItemRenderer(int type) {
        // Bits 1 and 2 give the kind and bits 4 and 8 the online flags, e.g. 13 gives type 1 and
        // flags 12.
        this.type = type & 3;
        this.flags = type & 12;
    }

    /**
     * Reads the keys common to maps and atlases: Name, FormatVersion, Flags, Provider, and the
     * FileName and BasePath that the registry file carries.
     */
    @Override
    protected void loadFromProperties(boolean flgAsSource, PropertyTable props, String contextInfo) {
        // rethrow lets the checked exceptions of super pass without being declared here.
        try {
            super.loadFromProperties(flgAsSource, props, contextInfo);
        } catch (Exception e) {
            throw rethrow(e);
        }
        // Each field changes only when its key is present, so values set earlier survive a
        // descriptor that lacks the key.
        if (props.get("Name") != null) {
            name = props.getOrEmpty("Name");
        }
        if (props.get("Provider") != null) {
            provider = props.getOrEmpty("Provider");
        }
        if (props.get("FileName") != null) {
            fileName = props.getOrEmpty("FileName");
        }
        if (props.get("BasePath") != null) {
            basePath = props.getOrEmpty("BasePath");
        }
        // Unlike the keys above, formatVersion is set on every load, not only when the key is
        // present.
        formatVersion = props.getIntOrZero("FormatVersion");
        // OR keeps the bits 4 and 8 taken from the constructor's type.
        flags |= props.getIntOrZero("Flags");
    }

    /**
     * Loads from the descriptor file; without a Name key the entry is named after the folder that
     * holds the file.
     */
    @Override
    public void loadFromFile(boolean flgAsSource, FileConnection fc) throws IOException, LocalizedException {
        super.loadFromFile(flgAsSource, fc);
        fileName = fc.r();
        if (name == null) {
            String folder = fc.q();
            // The trailing '/' is dropped first so the last path segment is taken, e.g.
            // ".../maps/topo/" gives "topo".
            if (folder.endsWith("/")) {
                folder = folder.substring(0, folder.length() - 1);
            }
            name = folder.substring(folder.lastIndexOf('/') + 1);
        }
    }

    @Override
    public String toPropertyString(boolean writeMapPath) {
        StringBuffer sb = new StringBuffer(super.toPropertyString(writeMapPath));
        sb.append("Name=").append(name).append('\n');
        sb.append("FormatVersion=").append(formatVersion).append('\n');
        sb.append("Flags=").append(flags).append('\n');
        // Written only when set, matching the presence checks in loadFromProperties.
        if (provider != null) {
            sb.append("Provider=").append(provider).append('\n');
        }
        if (fileName != null) {
            sb.append("FileName=").append(fileName).append('\n');
        }
        if (basePath != null) {
            sb.append("BasePath=").append(basePath).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKeyName() {
        return key;
    }

    /** The provider named in the descriptor, else the entry's name. */
    public String getProviderName() {
        return provider != null ? provider : name;
    }

    /** The map this entry is itself; an atlas is none and answers through getCurrentMap. */
    public MapDescriptor getSelf() {
        // This default makes getCurrentMap null too, which release allows for.
        return null;
    }

    public MapDescriptor getCurrentMap() {
        return getSelf();
    }

    public boolean isInside(GeoPoint2 point) {
        return getCurrentMap().isInside(point);
    }

    public boolean contains(GeoPoint2 point) {
        return isInside(point);
    }

    /** Whether the entry belongs to the elevation catalog (flag 0x20) that 3D and preloading use. */
    public boolean isSelected() {
        return (flags & 0x20) != 0;
    }

    /** 0 usable, 1 content key mismatch, 2 missing or wrong licence; a message goes to the buffer. */
    public int checkEncryption(StringBuffer errorMessage) {
        return getCurrentMap().checkEncryption(errorMessage);
    }

    public int appendInfo(StringBuffer errorMessage) {
        return checkEncryption(errorMessage);
    }

    public String getSizeKm() {
        return getCurrentMap().getScaleText();
    }

    /** Drops the map header read on demand; it is read again on the next use. */
    public void release() {
        MapDescriptor map = getCurrentMap();
        if (map != null) {
            map.info = null;
        }
    }

    public static ItemRenderer[] fromVector(Vector vector) {
        ItemRenderer[] items = new ItemRenderer[vector.size()];
        vector.copyInto(items);
        return items;
    }

    /**
     * Returns a new array in the original order; items itself is left unchanged.
     */
    public static ItemRenderer[] filter(ItemRenderer[] items, PointFilter filter) {
        Vector kept = new Vector();
        for (int i = 0; i < items.length; i++) {
            if (filter.accept(items[i])) {
                kept.addElement(items[i]);
            }
        }
        return fromVector(kept);
    }

    /**
     * Makes the list the registry of the type: each entry's key becomes its index, and the list is
     * written to the app folder.
     */
    public static void putCache(int type, ItemRenderer[] items) {
        // Keys must match the array index, since getByType looks entries up by it.
        for (int i = 0; i < items.length; i++) {
            items[i].key = String.valueOf(i);
        }
        // The memory registry is updated before writing, so it holds the list even when the file
        // write fails.
        registry.put(new Integer(type), items);
        try {
            FileConnection fc = (FileConnection) ConnectionFactory.openConnection(cacheFile(type), Connector.READ_WRITE);
            // Deleted and created again so no tail of a longer earlier list remains.
            if (fc.exists()) {
                fc.delete();
            }
            fc.create();
            DataOutputStream out = fc.openDataOutputStream();
            try {
                // Layout: count, then per entry its type, byte length and bytes; getAllByType
                // reads it in this order.
                out.writeInt(items.length);
                for (int i = 0; i < items.length; i++) {
                    byte[] bytes = items[i].toBytes(false);
                    out.writeInt(items[i].type);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
            } finally {
                // Both are closed even when a write fails; errors end up in the log, not with the
                // caller.
                out.close();
                fc.close();
            }
        } catch (Exception e) {
            AppLog.logErrorWithCause("putCache " + type, e);
        }
    }

    /**
     * The registry of the type; on first use after a start it is read back from the app folder, an
     * empty list when there is none.
     */
    public static ItemRenderer[] getAllByType(int type) {
        ItemRenderer[] items = (ItemRenderer[]) registry.get(new Integer(type));
        if (items != null) {
            return items;
        }
        Vector vector = new Vector();
        try {
            FileConnection fc = (FileConnection) ConnectionFactory.openConnection(cacheFile(type), Connector.READ);
            if (fc.exists()) {
                DataInputStream in = fc.openDataInputStream();
                try {
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        // The stored type keeps the bits 4 and 8, so online entries come back with
                        // their flags.
                        int itemType = in.readInt();
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        // The registry type, not the stored one, picks the class: 1 maps, anything
                        // else atlases.
                        vector.addElement(type == 1 ? (ItemRenderer) new MapDescriptor(bytes, itemType)
                                : new MapAtlas(bytes, itemType));
                    }
                } finally {
                    in.close();
                }
            }
            fc.close();
        } catch (Exception e) {
            AppLog.logErrorWithCause("getAllByType " + type, e);
            // Any read error drops the entries read so far; the empty list is then cached until
            // the next putCache.
            vector.removeAllElements();
        }
        items = fromVector(vector);
        // Keys are the indexes again, as putCache gave them.
        for (int i = 0; i < items.length; i++) {
            items[i].key = String.valueOf(i);
        }
        registry.put(new Integer(type), items);
        return items;
    }

    /** The entry with that key (index) in the registry of the type; empty if there is none. */
    public static ItemRenderer[] getByType(int type, int index) {
        ItemRenderer[] items = getAllByType(type);
        // Out-of-range keys give an empty array, never null.
        if (index < 0 || index >= items.length) {
            return new ItemRenderer[0];
        }
        return new ItemRenderer[] { items[index] };
    }

    private static String cacheFile(int type) throws Exception {
        // E.g. type 2 gives the normalized app folder path followed by "maps2.cache".
        return StringUtil.normalizePath(AppStorage.getInstance().resolvePath("app")) + "maps" + type + ".cache";
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so the original throwable is thrown
        // unchanged; the method never returns.
        throw (T) thrown;
    }
}
