package com.ixrilia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class that fetches localized strings from resources files.
 *
 */ 
public final class Strings
{
    
    private static Strings instance;

    private static String resourceName = null;
    private static String resourceEncoding = null;

    private String[] values;

    private Strings(String[] values)
    {
        this.values = values;
    }

    /**
     * Fetch a resource string, substituting arguments as necessary.
     * @param index Index of the string resource to fetch.
     * @param args Parameters for parametrized strings. null when a static string should be fetched.
     * @return localized string.
     */
    public String get(final int index, final Object[] args)
    {
        String string = null;
        // An index out of range returns null instead of throwing.
        if (0 <= index && index < values.length)
        {
            string = values[index];
            if (null != string)
            {
                StringBuffer result = new StringBuffer();
                for (int i = 0; i < string.length(); i++)
                {
                    char c = string.charAt(i);
                    // A backslash makes the next character literal. A trailing backslash throws
                    // StringIndexOutOfBoundsException.
                    if (c == '\\')
                        // quoted character follows
                        result.append(string.charAt(++i));
                    else if (c == '%')
                    {
                        // argument substitution follows
                        StringBuffer digits = new StringBuffer();
                        // Reads every consecutive digit after '%' and advances i past them, so
                        // "%12" selects args[12].
                        for (int j = i + 1; j < string.length(); j++)
                        {
                            char ch = string.charAt(j);
                            if (!Character.isDigit(ch))
                                break;
                            digits.append(ch);
                            i++;
                        }
                        // A '%' with no digits after it gives an empty string, which makes
                        // parseInt throw NumberFormatException.
                        int n = Integer.parseInt(digits.toString());
                        // A placeholder in a string fetched without arguments throws instead of
                        // being left in the text.
                        if (null != args)
                            result.append(args[n]);
                        else
                            throw new ArrayIndexOutOfBoundsException();
                    }
                    else
                        result.append(c);
                }
                string = result.toString();
            }
        }
        return string;
    }

    /**
     * Get the ordinary string with the given identifier
     * @param index Index of the string resource to fetch.
     * @return localized string.
     */
    public String get(final int index)
    {
        return get(index, null);
    }

    /**
     * Return an instance of the strings.
     * @return instance of the strings.
     */
    
    public static Strings getStrings()
    {
        // Built lazily and not synchronized, so two threads racing here may each build an
        // instance.
        if (null == instance)
        {
            instance = createNewStrings();
        }
        return instance;
    }
    
    private static Strings createNewStrings()
    {
        String resourceId = resourceName;
        if (null == resourceId)
        {
            // locale is always null at this point, so the resource always falls back to "en-US"
            // and resolves to "/zc-en-US.txt".
            String locale = null;
            if (null == locale)
            {
                locale = "en-US";
            }
            resourceId = localeToResource(locale);
            resourceId = resourceId.replace('_', '-');
        }
        try
        {
            return createFromResource(resourceId);
        }
        catch (IOException e)
        {
            // The cause is dropped, so a missing resource shows up only as a bare
            // RuntimeException.
            throw new RuntimeException();
        }
    }

    private static Strings createFromResource(final String resourceId)
        throws IOException
    {
        String text = readResourceFully(resourceId, resourceEncoding);
        return createFromString(text);
    }

    private static Strings createFromString(final String text)
    {
        String[] lines = parseStrings(text, 0, 0);
        return new Strings(lines);
    }

    /**
     * Recurses once per line, so stack depth grows with the line count. The array is created at
     * the end of the recursion, sized to the number of non-empty lines, and each frame fills in
     * its own slot on the way back. For example, "a\n\nb" gives ["a","b"].
     */
    private static final String[] parseStrings(
        final String text, final int start, final int stringNumber)
    {
        // An empty text returns an empty array.
        if (start < text.length())
        {
            // find the end of line.
            int lineLength = 0;
            char terminator = 0;
            for (int i = start; i < text.length(); i++, lineLength++)
            {
                char c = text.charAt(i);
                if ('\n' == c)
                    break;
                terminator = c;
            }
            // the line of text is from start inclusive to start + lineLength exclusive.
            if ('\r' == terminator)
                lineLength--;
            // we will not store empty lines
            int stringCount = stringNumber;
            // Only non-empty lines get an index, so a blank line does not use up a string number.
            if (lineLength > 0)
                stringCount++;
            // do the next line.
            String[] strings = parseStrings(text, start+lineLength+1, stringCount);
            // add this line at the current position.
            if (lineLength > 0)
                strings[stringCount - 1] =
                    text.substring(start, start + lineLength).intern();
            return strings;
        }
        else
            return new String[stringNumber];
    }

    /**
     * Read a ixrilia resource file fully into a Unicode string.
     * @param resourceId resource id
     * @param encoding input stream encoding
     * @return ixrilia resource file contents as an Unicode String
     * @throws IOException Exception
     */
    private static String readResourceFully(final String resourceId, final String encoding)
        throws IOException
    {
        InputStream in = Strings.class.getResourceAsStream(resourceId);
        // getResourceAsStream returns null for a missing resource.
        if (null == in)
        {
            throw new IOException();
        }

        String string = readInputStreamFully(in, encoding);

        try
        {
            in.close();
        }
        catch (IOException e)
        {
            // ignore
        }

        return string;
    }

    /**
     * Read an input stream fully into a string.
     * @param in Input stream
     * @param encoding input stream encoding
     * @return input stream contents as an Unicode String
     * @throws IOException Exception
     */
    private static String readInputStreamFully(final InputStream in, final String encoding)
        throws IOException
    {
        byte[] buffer = new byte[1024];
        int c;
        int n = 0;
        // Stops at end of stream and also at the first zero byte, so any content after a 0x00 byte
        // is ignored.
        while ((c = in.read()) > 0)
        {
            // The buffer grows by 512 bytes whenever it is full, starting from 1024.
            if (n >= buffer.length)
            {
                byte[] temp = new byte[buffer.length + 512];
                System.arraycopy(buffer, 0, temp, 0, buffer.length);
                buffer = temp;
            }
            buffer[n++] = (byte) c;
        }

        try
        {
            in.close();
        }
        catch (IOException e)
        {
            throw e;
        }

        // With no encoding given, the bytes are decoded using the platform default charset.
        if (null == encoding)
            return new String(buffer, 0, n);
        else
            return new String(buffer, 0, n, encoding);
    }

    private static String localeToResource(final String locale)
    {
        return "/zc-" + locale + ".txt";
    }
    
    

}
