package com.nornera.android.models;

import com.nornera.android.exception.MapInvalidImageException;

import java.io.InputStream;

/**
 * The SVG image of a retail map.
 */
public class RetailMapImage
{

    /**
     * Reads the SVG document from the stream.
     *
     * @throws MapInvalidImageException when the stream holds no SVG image.
     */
    public RetailMapImage(InputStream svg) throws MapInvalidImageException
    {
        // pending #8
    }
}
