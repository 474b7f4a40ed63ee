package unnamed;

/**
 * Helper class to "serialize" and "deserialize" String-"serializable" objects
 * within a single String.
 *
 */
public class ObjectSerializer {

    /**
     * serialize a persistent Object. fails if argTextSink==null
     *
     * @param argTextSink
     * @return serialized string in format className@toString()
     */
    public static String serialize(TextSink argTextSink) {
        // Format "className@state"; a state holding '@' cannot be read back by deserialize.
        return argTextSink.getClass().getName() + '@' + argTextSink.toString();
    }

    /**
     * deserialize a persistent Object.
     */
    public static TextSink deserialize(String serialString) {
        if (serialString == null) {
            throw new RuntimeException("MyObjectSerializer.doString2Object(null) No String passed!");
        }
        String[] classAndState = StringUtil.split(serialString, '@');		
        // There must be exactly one '@', otherwise a RuntimeException is thrown.
        if (classAndState.length != 2) {
            throw new RuntimeException("Invalid string representation, " + serialString);
        }
        try {
            TextSink result = createObject(classAndState[0]);
            result.accept(classAndState[1]);
            return result;
        } catch (Exception e) {
            // Any creation or accept failure becomes a RuntimeException holding only its text.
            throw new RuntimeException(e.toString());
        }
    }

    /** creates the object; the old bluetooth reader class name maps to the current reader
     *  */
    private static TextSink createObject(String cname) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        final String OLD_BT_CLASS_NAME = "fendelor.bluetooth.BtReaderMe";
        // The old class name is mapped to BtGpsReader so that saved strings still load.
        if (cname.equals(OLD_BT_CLASS_NAME)) {
            return new BtGpsReader();
        }
        return instantiate(cname);
    }

    private static TextSink instantiate(String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class testClass = Class.forName(className);
        // The class needs an accessible no-argument constructor.
        return (TextSink) testClass.newInstance();
    }
}// ObjectSerializer
