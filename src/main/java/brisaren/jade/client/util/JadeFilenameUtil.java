package brisaren.jade.client.util;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * Helps in dealing with filenames.
 * <p>
 * The basic format of the supported filenames is:<br>
 * - &lt;path&gt;&lt;filename-root&gt;&lt;filename-suffix&gt;&lt;extension-separator&gt;&
 * lt;filename-extension&gt;<br>
 * where:<br>
 * - &lt;path&gt; is an absolute path name (Windows/Unix-based)<br>
 * - &lt;filename-root&gt; does not contain any "<code>.</code>"<br>
 * - &lt;filename-suffix&gt; exclude any "<code>.</code>" and is preceded by one "
 * <code>_</code>"<br>
 * - &lt;extension-separator&gt; is the "<code>.</code>" separator<br>
 * - &lt;filename-extension&gt; does not contain any "<code>.</code>" <br>
 * </p>
 * <p>
 * The default constructor is private, which means that the class can act as an
 * <i>utility class</i> to solely gather a bunch of related static methods.
 * </p>
 * <p>
 * <ol>
 * The class keeps the separators used by the system in static fields. Those
 * separators include:
 * <li><i>system extension separator</i></li>
 * <li><i>system extension separator string</i></li>
 * <li><i>system path separator</i></li>
 * <li><i>system path separator string</i></li>
 * </ol>
 * </p>
 * 
 */
public final class JadeFilenameUtil {
    /**
     * Contains the character constant for a backslash
     */
    public static final char BACKSLASH = '\\';
    /**
     * Contains the character constant named COMMA (holds a ".")
     */
    public static final char COMMA = '.';
    /**
     * Contains the character constant for a "."
     */
    public static final char EXTENSION_SEPARATOR = '.';
    /**
     * Only "pdf" and "xls" are mapped. Any other extension, and any different case such as "PDF",
     * gets null from the lookup.
     */
    private static Properties extensions2MimeTypes = new Properties();
    public static final String PDF = "pdf";
    /**
     * Contains the prefix of the file protocol
     */
    public static final String PREFIX_PROTOCOL_FILE = "file://";
    /**
     * Contains the character constant for a slash
     */
    public static final char SLASH = '/';
    /**
     * Contains the string constant for a backslash
     */
    public static final String STR_BACKSLASH = "\\";
    /**
     * Contains the empty string constant
     */
    public static final String STR_EMPTY = "";
    /**
     * Contains the string constant for a slash
     */
    public static final String STR_SLASH = "/";
    /**
     * Contains the string constant used to separate file-names suffixes
     */
    public static final String SUFFIX_SEPARATOR = "_";
    /**
     * None of these separator fields is assigned after class initialisation. Every method here
     * therefore splits on '.' and '/' only, after normalizePathSeparators has turned backslashes
     * into '/'.
     */
    private static char systemExtensionSeparator = EXTENSION_SEPARATOR;
    /**
     * Concatenating with "" turns the char into a one-character string, which is computed once at
     * class load.
     */
    private static String systemExtensionSeparatorString = systemExtensionSeparator + STR_EMPTY;
    private static char systemPathSeparator = SLASH;

    private static String systemPathSeparatorString = systemPathSeparator + STR_EMPTY;

    // known extensions and their mime types
    static {
        // The keys are lowercase and lookups are case-sensitive.
        extensions2MimeTypes.setProperty("pdf", "application/pdf");
        extensions2MimeTypes.setProperty("xls", "application/excel");
    }

    /**
     * Adds a suffix to a filename.
     * <p>
     * If the filename doesn't contains an extension, the suffix is added at the
     * end of the filename. If an extension is found, the suffix will be added
     * before the extension, after an underscore character which separate the
     * filename from the suffix.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to which a suffix has to be added
     * @param suffix
     *            the suffix to be added to the filename
     * @return the new filename derived from the original one
     */
    public static String addFilenameSuffix(String sourceFilename, String suffix) {
        // A null filename gives null. No suffix is added.
        if (sourceFilename == null) {
            return null;
        }

        // Normalize source filename
        sourceFilename = normalizePathSeparators(sourceFilename);

        // locate separators
        int extensionSeparatorIndex = sourceFilename.lastIndexOf(getSystemExtensionSeparator());
        // The directory separator is compared with the extension separator so that a dot in a
        // folder name is not taken for an extension. For example, "a\b.c/file" normalises to
        // "a/b.c/file": the dot is at 3 and the slash at 5, so the result is "a/b.c/file_X".
        int dirSeparatorIndex = sourceFilename.lastIndexOf(getSystemPathSeparator());

        // define pre-result strings
        String root = null;
        String extension = null;

        // extract filenameRoot and extension
        if (extensionSeparatorIndex == -1 || dirSeparatorIndex > extensionSeparatorIndex) {
            root = sourceFilename;
            extension = STR_EMPTY;
        } else if (extensionSeparatorIndex == 0) {
            root = STR_EMPTY;
            extension = sourceFilename;
        } else {
            // The split happens at the last dot, so "report.tar.gz" with suffix "v2" gives
            // "report.tar_v2.gz".
            root = sourceFilename.substring(0, extensionSeparatorIndex);
            extension = sourceFilename.substring(extensionSeparatorIndex);
        }

        // add suffix
        return root + SUFFIX_SEPARATOR + suffix + extension;
    }

    /**
     * Adds standard suffix date to a filename.
     * <p>
     * If the filename doesn't contains an extension, the date suffix is added
     * at the end of the filename. If an extension is found, a the suffix will
     * be added before the extension, after an underscore character which
     * separate the filename from the date suffix.
     * </p>
     * <p>
     * The default suffix generated by the method
     * <code>getDefaultFilenameSuffixDate()</code> is the one used. Thes current
     * date is thus used.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to which the date has to be added
     * @return the new filename derived from the original one
     */
    public static String addFilenameSuffixDate(String sourceFilename) {
        // A null filename gives null.
        if (sourceFilename == null) {
            return null;
        }

        // Normalize source filename
        sourceFilename = normalizePathSeparators(sourceFilename);

        // locate separators
        int extensionSeparatorIndex = sourceFilename.lastIndexOf(getSystemExtensionSeparator());
        int dirSeparatorIndex = sourceFilename.lastIndexOf(getSystemPathSeparator());

        // define pre-result strings
        String root = null;
        String extension = null;

        // extract filenameRoot and extension
        if (extensionSeparatorIndex == -1 || dirSeparatorIndex > extensionSeparatorIndex) {
            root = sourceFilename;
            extension = STR_EMPTY;
        } else if (extensionSeparatorIndex == 0) {
            root = STR_EMPTY;
            extension = sourceFilename;
        } else {
            root = sourceFilename.substring(0, extensionSeparatorIndex);
            extension = sourceFilename.substring(extensionSeparatorIndex);
        }

        // add head date
        return root + getDefaultFilenameSuffixDate() + extension;
    }

    /**
     * Adds a standard suffix date and time to a filename.
     * <p>
     * If the filename doesn't contains an extension, the date and time suffix
     * is added at the end of the filename. If an extension is found, a the
     * suffix will be added before the extension, after an underscore character
     * which separate the filename from the date and time suffix.
     * </p>
     * <p>
     * The default suffix generated by the method
     * <code>getDefaultFilenameSuffixDateTime()</code> is the one used. Thes
     * current date time is thus used.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to which the date and time has to be added
     * @return the new filename derived from the original one
     */
    public static String addFilenameSuffixDateTime(String sourceFilename) {
        if (sourceFilename == null) {
            return null;
        }

        // Normalize source filename
        sourceFilename = normalizePathSeparators(sourceFilename);

        // locate separators
        int extensionSeparatorIndex = sourceFilename.lastIndexOf(getSystemExtensionSeparator());
        int dirSeparatorIndex = sourceFilename.lastIndexOf(getSystemPathSeparator());

        // define pre-result strings
        String root = null;
        String extension = null;

        // extract filenameRoot and extension
        if (extensionSeparatorIndex == -1 || dirSeparatorIndex > extensionSeparatorIndex) {
            root = sourceFilename;
            extension = STR_EMPTY;
        } else if (extensionSeparatorIndex == 0) {
            root = STR_EMPTY;
            extension = sourceFilename;
        } else {
            root = sourceFilename.substring(0, extensionSeparatorIndex);
            extension = sourceFilename.substring(extensionSeparatorIndex);
        }

        // add head date
        return root + getDefaultFilenameSuffixDateTime() + extension;
    }

    /**
     * Adds a standard suffix date and time to a filename.
     * <p>
     * If the filename doesn't contains an extension, the date and time suffix
     * is added at the end of the filename. If an extension is found, a the
     * suffix will be added before the extension, after an underscore character
     * which separate the filename from the date and time suffix.
     * </p>
     * <p>
     * The default suffix generated by the method
     * <code>getFilenameSuffixDateTimeDecimals()</code> is the one used. Thes
     * current date time is thus used.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to which the date and time has to be added
     * @return the new filename derived from the original one
     */
    public static String addFilenameSuffixDateTimeDecimals(String sourceFilename) {
        if (sourceFilename == null) {
            return null;
        }

        // Normalize source filename
        sourceFilename = normalizePathSeparators(sourceFilename);

        // locate separators
        int extensionSeparatorIndex = sourceFilename.lastIndexOf(getSystemExtensionSeparator());
        int dirSeparatorIndex = sourceFilename.lastIndexOf(getSystemPathSeparator());

        // define pre-result strings
        String root = null;
        String extension = null;

        // extract filenameRoot and extension
        if (extensionSeparatorIndex == -1 || dirSeparatorIndex > extensionSeparatorIndex) {
            root = sourceFilename;
            extension = STR_EMPTY;
        } else if (extensionSeparatorIndex == 0) {
            root = STR_EMPTY;
            extension = sourceFilename;
        } else {
            root = sourceFilename.substring(0, extensionSeparatorIndex);
            extension = sourceFilename.substring(extensionSeparatorIndex);
        }

        // add head date
        return root + getFilenameSuffixDateTimeDecimals() + extension;
    }

    /**
     * Adds a standard suffix date, time and IP to a filename.
     * <p>
     * If the filename doesn't contains an extension, the date, time and IP
     * suffix is added at the end of the filename. If an extension is found, a
     * the suffix will be added before the extension, after an underscore
     * character which separate the filename from the date, time and IP suffix.
     * </p>
     * <p>
     * The default suffix generated by the method
     * <code>getDefaultFilenameSuffixDateTime()</code> is the one used. Thes
     * current date time is thus used.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to which the date, time and IP has to be added
     * @return the new filename derived from the original one
     */
    public static String addFilenameSuffixIpDateTime(String sourceFilename) {
        if (sourceFilename == null) {
            return null;
        }

        // Normalize source filename
        sourceFilename = normalizePathSeparators(sourceFilename);

        // locate separators
        int extensionSeparatorIndex = sourceFilename.lastIndexOf(getSystemExtensionSeparator());
        int dirSeparatorIndex = sourceFilename.lastIndexOf(getSystemPathSeparator());

        // define pre-result strings
        String root = null;
        String extension = null;

        // extract filenameRoot and extension
        if (extensionSeparatorIndex == -1 || dirSeparatorIndex > extensionSeparatorIndex) {
            root = sourceFilename;
            extension = STR_EMPTY;
        } else if (extensionSeparatorIndex == 0) {
            root = STR_EMPTY;
            extension = sourceFilename;
        } else {
            root = sourceFilename.substring(0, extensionSeparatorIndex);
            extension = sourceFilename.substring(extensionSeparatorIndex);
        }

        // add head date
        return root + SUFFIX_SEPARATOR + JadeUtil.getCurrentIP() + getDefaultFilenameSuffixDateTime() + extension;
    }

    /**
     * Adds a unique identifier (UID) to a filename.
     * <p>
     * If the filename already has a UID, a new one is not added. Otherwise, a
     * new UID is generated and added to the filename, separed with an underscore.
     * </p>
     * <p>
     * If the filename doesn't contains an extension, the UID is added at the
     * end of the filename. If an extension is found, a UID will be added before
     * the extension, after an underscore character which separate the filename
     * from the UID.
     * </p>
     * <p>
     * Note that an UID is comprised of <b>36 characters</b>. It is a long file
     * extention and should thus be used carefully.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to which the UID has to be added
     * @return the new filename derived from the original one
     */
    public static String addFilenameSuffixUID(String sourceFilename) {

        // The suffix is taken from the name without path or extension. A null name gives a null
        // suffix, and addFilenameSuffix then returns null.
        String filenameSuffix = extractFilenameSuffix(sourceFilename);
        // A suffix counts as a UID when it has 36 characters and a '-' at each index in
        // UUID_SEPARATOR_INDEXES. No other character is checked. removeFilenameSuffixUID uses the
        // same test, so the two must stay in step.
        if (!JadeStringUtil.isBlank(filenameSuffix) && (filenameSuffix.length() == JadeUUIDGenerator.UUID_LENGTH)) {
            boolean isUUID = true;
            for (int i = 0; isUUID && (i < JadeUUIDGenerator.UUID_SEPARATOR_INDEXES.length); i++) {
                if (filenameSuffix.charAt(JadeUUIDGenerator.UUID_SEPARATOR_INDEXES[i]) != '-') {
                    isUUID = false;
                }
            }
            if (isUUID) {
                // An existing UID is kept, so calling this twice gives the same name as calling it
                // once.
                return sourceFilename;
            }
        }
        return addFilenameSuffix(sourceFilename, JadeUUIDGenerator.createStringUUID());
    }

    /**
     * Adds a suffix to a filename while removing any already existing suffix.
     * <p>
     * If the filename doesn't contains an extension, the suffix is added at the
     * end of the filename. If an extension is found, a the suffix will be added
     * before the extension, after an underscore character which separate the
     * filename from the suffix.
     * </p>
     * 
     * @param filename
     *            the filename to which a suffix has to be added
     * @param suffix
     *            the suffix to be added to the filename
     * @return the new filename derived from the original one
     */
    public static String addOrReplaceFilenameSuffix(String filename, String suffix) {
        // Only the part after the last "_" of the root counts as the old suffix. For example,
        // "a_b_c.txt" with "x" becomes "a_b.txt" and then "a_b_x.txt".
        return addFilenameSuffix(removeFilenameSuffix(filename), suffix);
    }

    /**
     * Adds a UID suffix to a filename while removing any already existing UID
     * suffix.
     * <p>
     * If the filename doesn't contains an extension, the UID suffix is added at
     * the end of the filename. If an extension is found, a UID will be added
     * before the extension, after an underscore character which separate the
     * filename from the UID.
     * </p>
     * 
     * @param filename
     *            the filename to which a suffix has to be added
     * @return the new filename derived from the original one
     */
    public static String addOrReplaceFilenameSuffixUID(String filename) {
        // A UID suffix is removed first, so the name normally gets a fresh UID here.
        // addFilenameSuffixUID alone would keep the existing one.
        return addFilenameSuffixUID(removeFilenameSuffixUID(filename));
    }

    /**
     * Adds a given suffix to a filename while removing any already existing
     * UID suffix.
     * <p>
     * If the filename doesn't contains an extension, the suffix is added at
     * the end of the filename. If an extension is found, it will be added
     * before the extension.
     * </p>
     * 
     * @param filename
     *            the filename to which the suffix will be added
     * @param suffix
     *            the suffix to be added to the filename
     * @return the new filename derived from the original one
     */
    public static String addOrReplaceFilenameSuffixUID(String filename, String suffix) {
        // Only a UID suffix is dropped. Any other suffix stays, and the new one goes after it:
        // "a_v1.txt" with "x" gives "a_v1_x.txt".
        return addFilenameSuffix(removeFilenameSuffixUID(filename), suffix);
    }

    /**
     * Return the given path as an URI
     * 
     * @param aFilePath
     * @return the given path as an URI eg If the path is c:\tmp\abc.tmp, then
     *         URI will be file:///c:/tmp/abc.tmp If the path is
     *         //localServer/truc/abc.tmp, then URI will be
     *         file:////localServer/truc/abc.tmp
     */
    public static String asURI(String aFilePath) {
        String result = aFilePath;
        if (result != null) {
            // chemins absolus avec lettre de lecteur :
            // c:\tmp
            if (result.indexOf(':') == 1) {
                result = "file:///" + result;
                result = JadeStringUtil.change(result, BACKSLASH, SLASH);
            } else if (result.indexOf('/') == 0) {
                result = "file://" + result;
                result = JadeStringUtil.change(result, BACKSLASH, SLASH);
            }
        }
        return result;
    }

    /**
     * Extracts the filename, excluding the path, from a pathname.
     * <p>
     * The pathname in input is seen as a filename with full path specification.
     * The method will then extract the filename and return it. If the pathname
     * has no path separator, the pathname is simply returned.
     * </p>
     * <p>
     * Nto increase performances and reduce memory consumption, this method
     * simply consider that the last path separator separates the path from the
     * filename.
     * </p>
     * 
     * @param pathname
     *            the pathname from which to extract the filename
     * @return the filename, excluding any path information
     */
    public static String extractFilename(String pathname) {
        if (pathname == null) {
            return null;
        }

        // Normalize path name
        pathname = normalizePathSeparators(pathname);

        // determine the position of the last directory
        // separator
        int dirSeparatorIndex = pathname.lastIndexOf(getSystemPathSeparator());

        // if no such separator, return the original pathname
        if (dirSeparatorIndex >= 0) {
            // A separator in the last position means there is no file name, so "dir/" gives "".
            // "a\b\c.txt" gives "c.txt".
            if (dirSeparatorIndex < pathname.length() - 1) {
                return pathname.substring(dirSeparatorIndex + 1);
            } else {
                return STR_EMPTY;
            }
        } else {
            return pathname;
        }
    }

    /**
     * Extracts the extension from a pathname.
     * <p>
     * The pathname in input is seen as a filename with full path specification.
     * The method will then extract the extension part of the filename and
     * return it. If the pathname has no extension, an empty string is
     * returned; if it is <code>null</code>, <code>null</code> is returned.
     * </p>
     * <p>
     * The extension is the part located after the last
     * <code>EXTENSION_SEPARATOR</code> (getSystemExtensionSeparator()).
     * </p>
     * 
     * @param pathname
     *            the pathname from which to extract the extension
     * @return the extension, excluding any part of the filename or path
     */
    public static String extractFilenameExtension(String pathname) {
        if (pathname == null) {
            return null;
        }

        // Extract filename
        pathname = extractFilename(pathname);

        // find the position of the last extension
        // separator
        int extensionSeparatorIndex = pathname.lastIndexOf(getSystemExtensionSeparator());

        // if no such separator, return an empty string
        if (extensionSeparatorIndex == -1) {
            return STR_EMPTY;
        } else if (extensionSeparatorIndex == pathname.length() - 1) {
            return STR_EMPTY;
        } else {
            return pathname.substring(extensionSeparatorIndex + 1);
        }
    }

    /**
     * Extracts the filename root (ie without extension) from a filename of a
     * pathname.
     * <p>
     * The filename in input is seen as a filename the path specification is not
     * useful for the method. If a pathname with a path specification is given,
     * the method will stript off the path and retains the filename in its full.
     * The method will extract the root part of the filename and return it. If
     * the filename has no extension, the filename is returned.
     * </p>
     * <p>
     * The root is the part located before the last <code>EXTENSION_SEPARATOR</code> (getSystemExtensionSeparator()).
     * </p>
     * 
     * @param filename
     *            the filename from which to extract the root
     * @return the filename root, excluding any extension
     */
    public static String extractFilenameRoot(String filename) {
        if (filename == null) {
            return null;
        }

        // Extract filename
        filename = extractFilename(filename);

        // find the position of the last extension
        // separator
        int extensionSeparatorIndex = filename.lastIndexOf(getSystemExtensionSeparator());

        // if no such separator, return the filename
        if (extensionSeparatorIndex == -1) {
            return filename;
        } else if (extensionSeparatorIndex == 0) {
            return STR_EMPTY;
        } else {
            return filename.substring(0, extensionSeparatorIndex);
        }
    }

    /**
     * Extracts the suffix of a filename.
     * <p>
     * The filename is seen as a local filename, without path informations. It
     * is composed of a root name, of a suffix (preceeded by a SUFFIX_SEPARATOR
     * ) and of an extension (preceeded by an EXTENSION_SEPARATOR). The method
     * will then extract the suffix part and return it. If the filename has no
     * suffix, an empty string is returned. Note that a prefix of a filenam
     * won't be return, only the suffix, if any.
     * </p>
     * <p>
     * The root is the part located before the last <code>EXTENSION_SEPARATOR</code> (getSystemExtensionSeparator())
     * and before a <code>SUFFIX_SEPARATOR</code>.
     * </p>
     * 
     * @param filename
     *            the filename from which to extract the suffix
     * @return the suffix, ie the part located between a <code>SUFFIX_SEPARATOR</code>
     *         and an <code>EXTENSION_SEPARATOR</code>; or an empty string or
     *         <code>null</code>
     */
    public static String extractFilenameSuffix(String filename) {
        if (filename == null) {
            return null;
        }

        // Extract filename root without the extension
        filename = extractFilenameRoot(filename);

        // find the position of the last suffixe
        // separator
        int suffixSeparatorIndex = filename.lastIndexOf(SUFFIX_SEPARATOR);

        // if no such separator, return an empty string
        if (suffixSeparatorIndex == -1) {
            return STR_EMPTY;
        }
        // if the separator is the last element, return an
        // empty string
        else if (suffixSeparatorIndex + 1 == filename.length()) {
            return STR_EMPTY;
        }
        // if the separator is the first element, return
        // all the filename
        else if (suffixSeparatorIndex == 0) {
            return filename;
        }
        // else, return the part found after the suffixe
        // separator
        else {
            return filename.substring(suffixSeparatorIndex + 1);
        }
    }

    /**
     * Extracts the path from a pathname.
     * <p>
     * The pathname in input is seen as a filename with full path specification.
     * The method will then extract the path part and return it. If the pathname
     * has no path or no path separator, an empty string is returned; if it is
     * <code>null</code>, <code>null</code> is returned.
     * </p>
     * <p>
     * The path part is returned without any trailing path separator.
     * </p>
     * <p>
     * NOTE: to increase performances, this method simply consider that the last
     * path separator separates the path from the filename.
     * </p>
     * 
     * @param pathname
     *            the pathname from which to extract the path
     * @return the path, excluding any part of the filename or a trailing path
     *         separator
     */
    public static String extractPath(String pathname) {
        if (pathname == null) {
            return null;
        }

        // Normalize path name
        pathname = normalizePathSeparators(pathname);

        // find the position of the last path
        // separator
        int dirSeparatorIndex = pathname.lastIndexOf(getSystemPathSeparator());

        // if no such separator, return an empty string
        if (dirSeparatorIndex == -1) {
            return STR_EMPTY;
        } else if (dirSeparatorIndex == 0) {
            return STR_EMPTY;
        } else {
            pathname = pathname.substring(0, dirSeparatorIndex);

            // A trailing "/." component is removed, so "a/./f" gives "a".
            if (pathname.length() > 2 && pathname.endsWith("/.")) { //$NON-NLS-1$
                pathname = pathname.substring(0, pathname.length() - 2);
            } else if (pathname.length() > 1 && pathname.endsWith(".")) { //$NON-NLS-1$
                pathname = pathname.substring(0, pathname.length() - 1);
            }

            return pathname;
        }
    }

    /**
     * Returns the default filename suffix for the date.
     * <p>
     * The format is: <code>SUFFIX_SEPARATOR&lt;year&gt;&lt;month&gt;&lt;day&gt;</code>
     * </p>
     * 
     * @return the default filename suffix for the date
     */
    public static String getDefaultFilenameSuffixDate() {
        // This uses the current local date in the default time zone.
        GregorianCalendar today = new GregorianCalendar();
        StringBuffer extension = new StringBuffer();

        // Date
        extension.append(SUFFIX_SEPARATOR);
        extension.append(today.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January is 0 and the +1 gives 01 to 12.
        int month = (today.get(Calendar.MONTH) + 1);
        // Month and day are zero-padded to two digits and the year is appended as is. The result
        // is "_" followed by eight digits for years 1000 to 9999.
        if (month < 10) {
            extension.append('0');
        }
        extension.append(month);
        int day = today.get(Calendar.DATE);
        if (day < 10) {
            extension.append('0');
        }
        extension.append(day);

        return extension.toString();
    }

    /**
     * Returns the default date-time suffix string for a filename.
     * <p>
     * The format is <code>SUFFIX_SEPARATOR&lt;year&gt;&lt;month&gt;&lt;day&gt;&lt;hour&gt;&lt;minutes&gt;&lt;seconds&gt;</code>
     * </p>
     * 
     * @return the date-time suffix string
     */
    public static String getDefaultFilenameSuffixDateTime() {
        // Date
        StringBuffer buffer = new StringBuffer();
        buffer.append(getDefaultFilenameSuffixDate());

        // Time
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23. HOUR would repeat 0 to 11 and make morning and evening
        // names collide.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Each field is padded to two digits so the suffix keeps a fixed length and names sort in
        // time order.
        if (hour < 10) {
            buffer.append('0');
        }
        buffer.append(hour);
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);

        // Return
        return buffer.toString();
    }

    /**
     * Returns the default suffix for the date, time and the tenth of second.
     * <p>
     * The format is: <code>SUFFIX_SEPARATOR&lt;year&gt;&lt;month&gt;&lt;day&gt;&lt;hour&gt;&lt;minutes&gt;&lt;seconds&gt;&lt;tenthOfsecond&gt;</code>
     * </p>
     * 
     * @return the default suffix for the date, time and the tenth of second
     */
    public static String getFilenameSuffixDateTimeDecimals() {
        // Date
        StringBuffer buffer = new StringBuffer();
        buffer.append(getDefaultFilenameSuffixDate());

        // Time
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int milliseconds = calendar.get(Calendar.MILLISECOND);
        // Integer division truncates 0 to 999 ms into a single digit from 0 to 9, so 987 ms gives
        // 9. No padding is needed.
        int tenthOfSeconds = milliseconds / 100;

        if (hour < 10) {
            buffer.append('0');
        }
        buffer.append(hour);
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
        buffer.append(tenthOfSeconds);

        // Return
        return buffer.toString();
    }

    /**
     * Return the MimeType that corresponds to the given pathname according to
     * the extension.
     * 
     * @param pathname
     *            String
     * @return String
     */
    public static String getMimeType(String pathname) {
        // The lookup uses the extension exactly as written, so "a.PDF" finds no MIME type.
        return getMimeTypeForExtension(extractFilenameExtension(pathname));
    }

    /**
     * Return the MimeType that corresponds to the given extension.
     * 
     * @param extension
     *            String
     * @return String
     */
    public static String getMimeTypeForExtension(String extension) {
        return extensions2MimeTypes.getProperty(extension);
    }

    /**
     * Adds a path separator to the given path name if it is not already
     * terminated by one.
     * 
     * @param pathname
     *            the pathname to be processed
     * @return the processed pathname
     */
    public static String getPathRoot(String pathname) {
        if (pathname == null) {
            return null;
        }

        // The path is not normalised. The separator to add is chosen by whether any backslash
        // occurs: "c:\tmp" becomes "c:\tmp\", and "tmp" becomes "tmp/".
        if (pathname.endsWith(STR_SLASH)) {
            // do nothing here; path is ok
        } else if (pathname.endsWith(STR_BACKSLASH)) {
            // do nothing here; path is ok
        } else if (pathname.lastIndexOf(BACKSLASH) != -1) {
            pathname += BACKSLASH;
        } else {
            pathname += SLASH;
        }
        return pathname;
    }

    /**
     * Returns the character used to separate extensions of files on the system.
     * <p>
     * By default, it is the "." character.
     * </p>
     * 
     * @return the extension separator character used by the system
     */
    public static char getSystemExtensionSeparator() {
        return systemExtensionSeparator;
    }

    /**
     * Returns the string used to separate extensions of files on the system.
     * <p>
     * By default, it is the "." character.
     * </p>
     * 
     * @return the extension separator string used by the system
     */
    public static String getSystemExtensionSeparatorString() {
        return systemExtensionSeparatorString;
    }

    /**
     * Returns the character used to separate paths on the system.
     * 
     * @return the path separator character used by the system
     */
    public static char getSystemPathSeparator() {
        return systemPathSeparator;
    }

    /**
     * Returns the string used to separate paths on the system.
     * <p>
     * By default, it is the "/" character.
     * </p>
     * 
     * @return the path separator string used by the system
     */
    public static String getSystemPathSeparatorString() {
        return systemPathSeparatorString;
    }

    /**
     * Normalize a path name by making it absolute (if the file or its folder
     * exists) and removing "." components.
     * <p>
     * This method has a fairly high cost since it accesses the file system and
     * replaces the "/./" sequences.
     * </p>
     * 
     * @param pathname
     *            the file or directory path name
     * 
     * @return a normalized path name
     */
    public static String normalizePathComponents(String pathname) {
        if (pathname == null) {
            return null;
        }
        if (JadeStringUtil.isBlank(pathname)) {
            return STR_EMPTY;
        }

        File fFolder = new File(pathname);

        // getAbsolutePath does not remove "." components, which is why the "/./" replacement at
        // the end is still needed.
        if (fFolder.exists()) {
            // normalize path components
            pathname = JadeStringUtil.change(fFolder.getAbsolutePath(), BACKSLASH, SLASH);
        } else {
            // If the target does not exist, its parent folder is resolved instead. If the parent
            // is missing as well, the name stays as given, apart from the final "/./" cleanup.
            String path = extractPath(pathname);
            if (JadeStringUtil.isEmpty(path)) {
                // A name without a folder is resolved against the current working directory.
                path = "."; //$NON-NLS-1$
            }
            fFolder = new File(path);

            if (fFolder.exists()) {
                // normalize path components
                path = JadeStringUtil.change(fFolder.getAbsolutePath(), BACKSLASH, SLASH);

                // additional "cleanup"
                if (path.length() > 1 && path.endsWith(".")) { //$NON-NLS-1$
                    // An absolute path built from "." ends in "/.", and both characters are
                    // removed: "/home/app/." becomes "/home/app".
                    path = path.substring(0, path.length() - 2);
                }

                // append last path separator if required
                if (!JadeStringUtil.isBlank(path) && path.charAt(path.length() - 1) != getSystemPathSeparator()) {
                    // Exactly one '/' is put between the resolved folder and the file name.
                    path += getSystemPathSeparator();
                }

                // recombine filename
                pathname = path + extractFilename(pathname);
            }
        }

        // additional "cleanup"
        pathname = JadeStringUtil.change(pathname, (SLASH + "." + SLASH), STR_SLASH);

        return pathname;
    }

    /**
     * Normalize a folder path name by making it absolute and removing "."
     * components.
     * <p>
     * This method has a fairly high cost since it accesses the file system and
     * replaces the "/./" sequences. On the other hand, it always ensure that
     * there is a trailing slash at the end of a non-blank returned path name
     * </p>
     * 
     * @param pathname
     *            the file or directory path (root) name
     * 
     * @return a normalized folder path name
     */
    public static String normalizePathRoot(String pathname) {
        // normalize path components
        pathname = normalizePathComponents(pathname);

        // hard-fix the trailing slash
        if (!JadeStringUtil.isBlank(pathname) && !pathname.endsWith(STR_EMPTY + getSystemPathSeparator())) {
            // The slash is added only to a non-blank result. Null stays null and blank input gives
            // "".
            pathname += getSystemPathSeparator();
        }

        return pathname;
    }

    /**
     * Formats the constant path separators used in the filename into the system
     * path separator.
     * <p>
     * This methods replaces the backslashes into the path separator used by the
     * system running the jade-framework.
     * </p>
     * <p>
     * For example, the string "<code>files\\test.ext</code>" will be converted
     * into '<code>files/test.ext</code>' if it runs on a platform where the
     * system path separator is a <code>SLASH</code>.
     * </p>
     * <p>
     * Ex: If a system (or jade framework running) uses the <code>SLASH</code>
     * (Unix-based kind) as default path separator, whatever string of characters
     * containing slashs and backslashs will be converted into a single and pure
     * SLASH. It will affect <i>char-string</i> such as "<code>c:\files/particular\file.ext</code>
     * ", that string will be formatted into "
     * <code>c:/files/particular/file.ext</code>
     * ".
     * </p>
     * 
     * @param pathname
     *            the filename or pathname to be formated to the
     *            jade-equivalent path
     * 
     * @return the parameter itself if it is <code>null</code> or blank; the
     *         converted string otherwise
     */
    public static String normalizePathSeparators(String pathname) {
        // Null and blank input are returned unchanged instead of being rejected.
        if (JadeStringUtil.isBlank(pathname)) {
            return pathname;
        }

        // Only backslashes are replaced. With '/' as the system separator, "c:\files/x\f.ext"
        // becomes "c:/files/x/f.ext".
        return JadeStringUtil.change(pathname, BACKSLASH, getSystemPathSeparator());
    }

    /**
     * Removes the suffix of a filename.
     * <p>
     * The filename is composed of a path, a root name, of a suffix (preceeded
     * by a SUFFIX_SEPARATOR) and of an extension (preceeded by an
     * EXTENSION_SEPARATOR). The method will simply remove the part containing
     * the suffix and return the rest of the filename, path included. If the
     * filename has no suffix, the filename is returned. Note that a prefix of a
     * filenam won't be removed and returned, only the suffix.
     * </p>
     * <p>
     * The root is the part located before the last <code>EXTENSION_SEPARATOR</code> (getSystemExtensionSeparator())
     * and before a <code>SUFFIX_SEPARATOR</code>.
     * </p>
     * 
     * @param filename
     *            the filename from which to remove the suffix
     * @return the filename without its suffix
     */
    public static String removeFilenameSuffix(String filename) {
        if (filename == null) {
            return null;
        }

        // Normalize filename
        filename = normalizePathSeparators(filename);

        // Extract and normalize of path name to prevent
        // mismatching of separators and reduce potential
        // impacts of different encodings of the path
        String path = extractPath(filename); // path should be normalized

        // Extract filename pathRoot
        String filenameRoot = extractFilenameRoot(filename);

        // Extract filename extension
        String extension = extractFilenameExtension(filename);

        // find the position of the last suffixe
        // separator
        int suffixSeparatorIndex = filenameRoot.lastIndexOf(JadeFilenameUtil.SUFFIX_SEPARATOR);

        // if the separator is the first element, then the
        // whole filename is the suffix
        if (suffixSeparatorIndex == 0) {
            // the whole suffix is remove
            filenameRoot = STR_EMPTY;
        }
        // if the separator exists and is not the last element,
        // remove the part following the suffix separator
        else if (suffixSeparatorIndex != -1 && suffixSeparatorIndex + 1 != filenameRoot.length()) {
            // the end of the filename is the prefix to return
            filenameRoot = filenameRoot.substring(0, suffixSeparatorIndex);
        }

        // The path is rejoined with '/' whatever separator the input used, so "dir\a_b.txt" gives
        // "dir/a.txt". A root ending in "_", as in "a_.txt", is left unchanged.
        if (!JadeStringUtil.isBlank(path)) {
            return path + getSystemPathSeparator() + filenameRoot
                    + (extension.length() > 0 ? getSystemExtensionSeparatorString() + extension : STR_EMPTY);
        } else {
            return filenameRoot + (extension.length() > 0 ? getSystemExtensionSeparatorString() + extension : STR_EMPTY);
        }

    }

    /**
     * Removes the UID suffix of a filename.
     * <p>
     * The filename is composed of a path, a root name, of a suffix (preceeded
     * by a SUFFIX_SEPARATOR) and of an extension (preceeded by an
     * EXTENSION_SEPARATOR). If the suffix is a UID, the method removes it and
     * returns the rest of the filename, path included. If the filename has no
     * UID suffix, it is returned. Note that a prefix of a filenam won't be
     * removed and returned, only the suffix.
     * </p>
     * <p>
     * The root is the part located before the last <code>EXTENSION_SEPARATOR</code> (getSystemExtensionSeparator())
     * and before a <code>SUFFIX_SEPARATOR</code>.
     * </p>
     * 
     * @param filename
     *            the filename from which to remove the UID suffix
     * @return the filename without its UID suffix
     */
    public static String removeFilenameSuffixUID(String filename) {
        if (filename == null) {
            return null;
        }

        // Normalize filename
        filename = normalizePathSeparators(filename);

        // Extract and normalize of path name to prevent
        // mismatching of separators and reduce potential
        // impacts of different encodings of the path
        String path = extractPath(filename); // path should be normalized

        // Extract filename pathRoot
        String filenameRoot = extractFilenameRoot(filename);

        // Extract filename extension
        String extension = extractFilenameExtension(filename);

        // define the uid
        String uid = null;

        // find the position of the last suffixe
        // separator
        int suffixSeparatorIndex = filenameRoot.lastIndexOf(JadeFilenameUtil.SUFFIX_SEPARATOR);

        // if the separator is the first element, then the
        // whole filename is the suffix
        if (suffixSeparatorIndex == 0) {
            // the whole suffix is remove
            filenameRoot = STR_EMPTY;
        }
        // else, split the suffix from the root
        else if (suffixSeparatorIndex != -1) {
            // A trailing "_" gives an empty uid. It fails the UID test below, so it is written
            // back and the name does not change.
            uid = filenameRoot.substring(suffixSeparatorIndex + 1);
            filenameRoot = filenameRoot.substring(0, suffixSeparatorIndex);
        }

        // a suffix that is a UID is dropped
        if (!JadeStringUtil.isBlank(uid) && (uid.length() == JadeUUIDGenerator.UUID_LENGTH)) {
            boolean isUUID = true;
            for (int i = 0; isUUID && (i < JadeUUIDGenerator.UUID_SEPARATOR_INDEXES.length); i++) {
                if (uid.charAt(JadeUUIDGenerator.UUID_SEPARATOR_INDEXES[i]) != '-') {
                    isUUID = false;
                }
            }
            if (isUUID) {
                // A null uid makes the rebuild below omit both the "_" and the suffix.
                uid = null;
            }
        }

        // recompose path-filename elements
        if (!JadeStringUtil.isBlank(path)) {
            return path + getSystemPathSeparator() + filenameRoot
                    + (uid != null ? SUFFIX_SEPARATOR + uid : STR_EMPTY)
                    + (extension.length() > 0 ? getSystemExtensionSeparatorString() + extension : STR_EMPTY);
        } else {
            return filenameRoot + (uid != null ? SUFFIX_SEPARATOR + uid : STR_EMPTY)
                    + (extension.length() > 0 ? getSystemExtensionSeparatorString() + extension : STR_EMPTY);
        }
    }

    /**
     * Removes the trailing path separators contained in a pathname.
     * <p>
     * If the pathname does not end with a path separator, the original path is
     * simply returned.
     * </p>
     * 
     * @param pathname
     *            the pathname to be processed
     * @return the processed pathname
     */
    public static String removeLastPathSeparator(String pathname) {
        if (pathname == null) {
            return null;
        }

        // The last character decides which kind of separator is stripped. Only that kind is
        // removed from the end.
        if (pathname.endsWith(STR_SLASH)) {
            return JadeStringUtil.stripTrailing(pathname, SLASH);
        } else if (pathname.endsWith(STR_BACKSLASH)) {
            return JadeStringUtil.stripTrailing(pathname, BACKSLASH);
        } else {
            return pathname;
        }
    }

    /**
     * Replaces the extension of a filename by a given one.
     * <p>
     * If the filename doesn't contains an extension, the new extension is
     * added. If an extension is already present, it is removed and the new
     * extension is added in its place.
     * </p>
     * <p>
     * The prefix and suffix of the filename if any are both retained.
     * </p>
     * <p>
     * If the extension is blank or <code>null</code>, the extension of the
     * filename is simply removed.
     * </p>
     * 
     * @param sourceFilename
     *            the filename whose extension has to be replaced
     * @param newExtension
     *            the extension to be added to the filename, if any
     * 
     * @return the new filename derived from the original one
     */
    public static String replaceExtension(String sourceFilename, String newExtension) {
        if (sourceFilename == null) {
            return null;
        }

        // Normalize extension
        if (newExtension == null) {
            newExtension = STR_EMPTY;
        }

        // locate separators
        int extensionSeparatorIndex = sourceFilename.lastIndexOf(getSystemExtensionSeparator());

        // replace extension
        if (JadeStringUtil.isBlank(newExtension)) {
            // A null or blank extension removes the current one: "a.txt" gives "a", and "a" stays
            // "a".
            if (extensionSeparatorIndex == -1) {
                return sourceFilename;
            } else if (extensionSeparatorIndex == 0) {
                return newExtension;
            } else {
                return sourceFilename.substring(0, extensionSeparatorIndex);
            }
        } else {
            if (extensionSeparatorIndex == -1) {
                // A name with no dot gets one added: "a" with "pdf" gives "a.pdf".
                return sourceFilename + getSystemExtensionSeparator() + newExtension;
            } else if (extensionSeparatorIndex == 0) {
                return getSystemExtensionSeparator() + newExtension;
            } else {
                // Only the text after the last dot is replaced: "a.tar.gz" with "zip" gives
                // "a.tar.zip".
                return sourceFilename.substring(0, extensionSeparatorIndex) + getSystemExtensionSeparator()
                        + newExtension;
            }
        }
    }

    /**
     * Creates a new JadeFilenameUtils object NOTE: it's a private constructor
     * because the class acts more like a utilities class (since it contains
     * only static methods of treatment <i>on</i> another object class).
     */
    private JadeFilenameUtil() {
        // empty constructor made private for convenience
    }
}
