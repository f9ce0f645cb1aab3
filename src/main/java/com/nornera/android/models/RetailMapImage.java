package com.nornera.android.models;

import android.util.Xml;

import com.nornera.android.exception.MapInvalidImageException;
import com.nornera.android.private_.IoUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * The SVG image of a retail map.
 */
public class RetailMapImage
{

    private final String svg;
    private final float width;
    private final float height;

    /**
     * Reads the SVG document from the stream, and closes it.
     *
     * @throws MapInvalidImageException when the stream holds no SVG image.
     */
    public RetailMapImage(InputStream svg) throws MapInvalidImageException
    {
        try {
            // Read whole first, so getSvg returns the text and the parser works from a copy.
            this.svg = IoUtils.readString(svg);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(this.svg));
            // Only the first tag is checked. Leading whitespace is skipped, while text before a
            // tag makes nextTag throw.
            if (parser.nextTag() != XmlPullParser.START_TAG || !"svg".equals(parser.getName())) {
                throw new MapInvalidImageException("Not an SVG image: <" + parser.getName() + ">");
            }
            // Missing width or height gives 0. The viewBox is not read.
            this.width = size(parser.getAttributeValue(null, "width"));
            this.height = size(parser.getAttributeValue(null, "height"));
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            throw new MapInvalidImageException("Not an SVG image: " + e.getMessage());
        }
    }

    /**
     * A length such as "400" or "400px"; 0 when absent.
     */
    private static float size(String length)
    {
        // Example: "400px" gives 400, and " 12.5 " gives 12.5.
        return length == null ? 0 : Float.parseFloat(length.replace("px", "").trim());
    }

    /**
     * The SVG document.
     */
    public String getSvg()
    {
        return svg;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }
}
