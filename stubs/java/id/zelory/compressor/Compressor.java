/*
 * Stand-in for the Compressor library (id.zelory.compressor), which no registry serves: only what
 * the app calls. Decodes an image file, scales it down to fit the maximum size, and re-encodes it
 * in the given format and quality into the destination folder under the same file name.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {

    private final float maxWidth;
    private final float maxHeight;
    private final int quality;
    private final Bitmap.CompressFormat compressFormat;
    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.quality = builder.quality;
        this.compressFormat = builder.compressFormat;
        this.destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    public File compressToFile(File imageFile) throws IOException {
        // Unlike the library, which reads the file's EXIF orientation and rotates the bitmap to
        // match, this stub encodes the pixels as decoded, so a rotated photo keeps its stored
        // orientation.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + imageFile);
        }
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File directory = new File(destinationDirectoryPath);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File compressed = new File(directory, imageFile.getName());
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            if (!bitmap.compress(compressFormat, quality, out)) {
                throw new IOException("cannot encode " + compressed);
            }
        }
        return compressed;
    }

    public static class Builder {
        // Unset values keep the image's size, encode at full quality and write to the cache folder.
        private float maxWidth = Float.MAX_VALUE;
        private float maxHeight = Float.MAX_VALUE;
        /**
         * The library's Builder defaults to a 612 by 816 maximum and quality 80; this stub keeps
         * the full size and quality 100.
         */
        private int quality = 100;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            this.destinationDirectoryPath = context.getCacheDir().getPath();
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
