package com.telmeria.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils {


    /**
     * <p>Concatenates a collection of items into a single string with the given
     * separator. The {@link #stringOf(Object)} method is used to extract the
     * individual string representation of the items.</p>
     *
     * @param separator a string to add between two items.
     * @param items a collection of items.
     * @return a string representation of all the items in the collection,
     * separated by the given separator.
     */
    public static <T> String join(String separator, Collection<T> items) {
        // Null and empty collections both give the empty string. Past this check, the first next()
        // cannot fail.
        if (items == null || items.isEmpty()) return "";

        Iterator<T> iter = items.iterator();
        // The first item is always included, even when it is blank or null. A null first item
        // gives a leading empty string.
        T first = iter.next();
        String joined = stringOf(first);

        // blank items after the first one are skipped
        while (iter.hasNext()) {
            T item = iter.next();
            if (isNotBlank(item)) {
                joined += separator + stringOf(item);
            }
        }

        return joined;
    }

    /**
     * Same as {@link #join(String, Collection)} takes a varargs array as input.
     */
    public static <T> String join(String separator, T... items) {
        // The array is wrapped rather than copied, so it follows the same skipping rules as the
        // collection form.
        return join(separator, Arrays.asList(items));
    }

    /**
     * <p>Reads the entire contents of the given InputStream as a string,
     * using the default charset.</p>
     *
     * @param source an InputStream to read from.
     * @return a string with the contents of the source stream.
     */
    public static String read(InputStream source) {
        // Uses the platform default charset. The stream is read to the end and not closed, so the
        // caller still owns it.
        StringWriter writer = new StringWriter();
        Reader reader = new InputStreamReader(source);
        copy(reader, writer);
        return writer.toString();
    }

    /**
     * <p>Reads the entire contents of the given Reader as a string.</p>
     *
     * @param source a Reader to read from.
     * @return a string with the contents of the source stream.
     * @see #read(java.io.InputStream)
     */
    public static String read(Reader source) {
        // The reader is consumed but not closed.
        StringWriter writer = new StringWriter();
        copy(source, writer);
        return writer.toString();
    }

    /**
     * <p>Transfer all content from the given reader to the given writer.</p>
     *
     * @param source the Reader.
     * @param target the Writer.
     * @return the number of characters transferred, as an int.
     * @see #copyLong(Reader, Writer)
     */
    public static int copy(Reader source, Writer target) {
        long count = copyLong(source, target);
        // Counts above Integer.MAX_VALUE return -1 instead of a wrapped negative value. Use
        // copyLong when the real size matters.
        if (count > Integer.MAX_VALUE) return -1;
        return (int) count;
    }

    /**
     * <p>Transfer all content from the given reader to the given writer.</p>
     *
     * @param source the Reader.
     * @param target the Writer.
     * @return the number of characters transferred, as a long.
     */
    public static long copyLong(Reader source, Writer target) {
        try {
            // Reads in 4096-char chunks until read returns -1, so the whole source is never held
            // in the buffer at once.
            char[] buf = new char[4096];
            long count = 0;

            for (;;) {
                int n = source.read(buf);
                if (-1 == n) break;
                target.write(buf, 0, n);
                count += n;
            }

            return count;
        } catch (IOException ex) {
            // IOException is rethrown unchecked, so callers of read, copy and stringOf do not
            // declare it.
            throw new RuntimeException(ex);
        }
    }

    /**
     * <p>A method for getting a well-formatted string for a possbily-null
     * object. Never return a null string.</p>
     *
     * <p>Objects will be represented in the following ways:</p>
     *
     * <ul>
     * <li>null — the empty string ({@code ""})</li>
     *
     * <li>arrays — uses {@link #join(String, Object[])}</li>
     *
     * <li>collections — uses {@link #join(String, Collection)}</li>
     *
     * <li>readers and streams — uses {@link #read(Reader)} and
     * {@link #read(InputStream)}</li>
     *
     * <li>everything else — the result of calling {@code toString}</li>
     * </ul>
     *
     * @param obj the object to convert to a string.
     * @return the object represented as a string. If the object is null,
     * the empty string is returned.
     */
    public static String stringOf(Object obj) {
        return stringOf(obj, "");
    }

    /**
     * <p>A method for getting a well-formatted string for a possbily-null
     * object. Just like {@link #stringOf(Object)}, but when the object
     * is null, it returns the specified default string instead.</p>
     *
     * @param obj the object to convert to a string.
     * @param dflt the value returned for a null object.
     * @return the object represented as a string if the object is non-null,
     * and the specified default if the object is null.
     */
    public static String stringOf(Object obj, String dflt) {
        String str = dflt;

        if (obj != null) {
            // Streams and readers are drained by this call, so they cannot be read again
            // afterwards.
            if (obj instanceof java.io.InputStream) {
                str = read((InputStream) obj);
            } else if (obj instanceof java.io.Reader) {
                str = read((Reader) obj);
            } else if (obj instanceof Object[]) {
                str = join(", ", (Object[]) obj);
            } else if (obj instanceof Collection) {
                str = join(", ", (Collection<?>) obj);
            } else {
                str = obj.toString();
            }
        }

        return str;
    }

    /**
     * <p>Determines if the string form of a given object is not blank.</p>
     *
     * @param obj object to test.
     * @see String#trim()
     */
    public static boolean isNotBlank(Object obj) {
        // Null counts as blank because stringOf maps it to "". Whitespace-only strings are blank
        // too.
        return (stringOf(obj).trim().length() != 0);
    }

}
