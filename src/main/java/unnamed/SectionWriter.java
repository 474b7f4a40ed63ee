package unnamed;

/**
 * starts writing sections of a file
 */
public class SectionWriter {

    /**
     * These section markers are not used by the methods below.
     */
    static String propertiesMarker = "---properties---";
    static String templateMarker = "---nms-tpl---";

    /** write a properties section to the given file
     */
    public static void writeProperties(String argCerFileName) {
        // The meaning of the numeric mode argument is set by the writer classes.
        PropertiesSectionWriter cer = new PropertiesSectionWriter(argCerFileName, 1);
        cer.execute();
    }

    /** write a template to the given file
     */
    public static void writeTemplate(String filename, int maxLength) {
        TemplateSectionWriter sectionWriter = new TemplateSectionWriter(filename,
                3, maxLength);
        sectionWriter.execute();
    }
}//class SectionWriter
