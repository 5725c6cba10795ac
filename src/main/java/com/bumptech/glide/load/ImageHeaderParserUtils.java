/*
 * Finds an image's orientation or type by trying a list of header parsers in order against one of
 * three sources: a rewindable file descriptor, an InputStream or a ByteBuffer. Each public
 * overload wraps its source in a callback that runs one parser and then puts the source back at
 * its start, so every parser reads from the same place. The two private run loops hand each parser
 * to the callback and return the first result that is not -1 or ImageType.UNKNOWN. A null stream
 * or buffer returns that not-found value without consulting any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class ImageHeaderParserUtils {
    /**
     * Opens a new buffered stream on the rewound descriptor for each parser. The finally releases
     * that stream and rewinds the descriptor again, whether the parser returned or threw, so the
     * next parser starts at the beginning.
     */
    public static int getOrientation(final List list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool) throws IOException {
        return runOrientationParsers(list, new ParserCallback() {
            @Override
            public int parse(ImageHeaderParser parser) throws IOException {
                // Stays null until the stream is built, so the finally skips release if opening it
                // fails.
                RecyclableBufferedInputStream bufferedStream = null;

                int orientation;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
                    orientation = parser.getOrientation(bufferedStream, pool);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }

                    rewinder.rewindAndGet();
                }

                return orientation;
            }
        });
    }

    public static int getOrientation(final List list, final InputStream stream, final ArrayPool pool) throws IOException {
        if (stream == null) {
            // A null stream yields -1 without trying any parser.
            return -1;
        } else {
            Object markableStream = stream;
            // A stream without mark support is wrapped in a pooled buffered stream, so each parser
            // can be reset to the marked start.
            if (!stream.markSupported()) {
                markableStream = new RecyclableBufferedInputStream(stream, pool);
            }

            InputStream input = (InputStream)markableStream;
            // Allow up to 5 MB to be read before the stream is reset.
            ((InputStream)markableStream).mark(5242880);
            return runOrientationParsers(list, new ParserCallback() {
                @Override
                public int parse(ImageHeaderParser parser) throws IOException {
                    // The finally resets only when the parser threw. On success the reset below
                    // runs instead, so each path resets exactly once.
                    boolean failed = true;

                    int orientation;
                    try {
                        orientation = parser.getOrientation(input, pool);
                        failed = false;
                    } finally {
                        if (failed) {
                            input.reset();
                        }

                    }

                    input.reset();
                    return orientation;
                }
            });
        }
    }

    /**
     * After each parser the finally calls ByteBufferUtil.rewind on the buffer, whether the parser
     * returned or threw. A null buffer yields -1 with no parser run.
     */
    public static int getOrientation(final List list, final ByteBuffer buffer, final ArrayPool pool) throws IOException {
        return buffer == null ? -1 : runOrientationParsers(list, new ParserCallback() {
            @Override
            public int parse(ImageHeaderParser parser) throws IOException {
                try {
                    int orientation = parser.getOrientation(buffer, pool);
                    return orientation;
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Returns at the first parser whose result isn't -1; e.g. results -1 then 6 give 6, and later
     * parsers never run. An empty list, or every parser answering -1, gives -1. An IOException
     * from a parser stops the loop and propagates.
     */
    private static int runOrientationParsers(List parsers, ParserCallback callback) throws IOException {
        int size = parsers.size();

        for(int i = 0; i < size; ++i) {
            int orientation = callback.parse((ImageHeaderParser)parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    /**
     * Handles the per-parser stream the same way as the descriptor overload of getOrientation, but
     * asks each parser for its type.
     */
    public static ImageType getImageType(final List list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool) throws IOException {
        return runImageTypeParsers(list, new TypeCallback() {
            @Override
            public ImageType parse(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;

                ImageType type;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
                    type = parser.getType(bufferedStream);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }

                    rewinder.rewindAndGet();
                }

                return type;
            }
        });
    }

    /**
     * Mirrors the InputStream overload of getOrientation but returns UNKNOWN for a null stream.
     * getType is called without the pool.
     */
    public static ImageType getImageType(final List list, final InputStream stream, final ArrayPool pool) throws IOException {
        if (stream == null) {
            return ImageType.UNKNOWN;
        } else {
            Object markableStream = stream;
            if (!stream.markSupported()) {
                markableStream = new RecyclableBufferedInputStream(stream, pool);
            }

            InputStream input = (InputStream)markableStream;
            // Allow up to 5 MB to be read before the stream is reset.
            ((InputStream)markableStream).mark(5242880);
            return runImageTypeParsers(list, new TypeCallback() {
                @Override
                public ImageType parse(ImageHeaderParser parser) throws IOException {
                    boolean failed = true;

                    ImageType type;
                    try {
                        type = parser.getType(input);
                        failed = false;
                    } finally {
                        if (failed) {
                            input.reset();
                        }

                    }

                    input.reset();
                    return type;
                }
            });
        }
    }

    /**
     * Takes no pool, and getType is called on the buffer alone. The buffer is rewound after each
     * parser.
     */
    public static ImageType getImageType(final List list, final ByteBuffer buffer) throws IOException {
        return buffer == null ? ImageType.UNKNOWN : runImageTypeParsers(list, new TypeCallback() {
            @Override
            public ImageType parse(ImageHeaderParser parser) throws IOException {
                try {
                    ImageType type = parser.getType(buffer);
                    return type;
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Returns the first type other than UNKNOWN, in list order. An empty list, or all parsers
     * answering UNKNOWN, gives UNKNOWN.
     */
    private static ImageType runImageTypeParsers(List parsers, TypeCallback callback) throws IOException {
        int size = parsers.size();

        for(int i = 0; i < size; ++i) {
            ImageType type = callback.parse((ImageHeaderParser)parsers.get(i));
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageType.UNKNOWN;
    }

    /**
     * Runs one parser against the source captured by the enclosing overload, so
     * runOrientationParsers never depends on the source kind.
     */
    private interface ParserCallback {
        int parse(ImageHeaderParser parser) throws IOException;
    }

    /**
     * The type counterpart of ParserCallback, used by runImageTypeParsers.
     */
    private interface TypeCallback {
        ImageType parse(ImageHeaderParser parser) throws IOException;
    }
}
