/*
 * Static helpers that turn streams, byte arrays, bitmaps and files into one another, scale
 * bitmaps, and fetch images over HTTP. An image can be fetched by blocking the caller, or through
 * GetUrlImageBitmapTask, which downloads on an AsyncTask worker and hands the result to an
 * OnImgLoadCompleteListener on the main thread. Failures are printed and produce null rather than
 * an exception, except an empty URL, which throws NullPointerException.
 */
package com.brarilio.lxgame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes the given input stream as
     * well, so the caller must not reuse it.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inputStream.close();

        return  data;
    }

    /*将二进制数据生成位图*/
    public static Bitmap getPicFromBytes(byte[] bytes,
                                         BitmapFactory.Options opts) {
        // Null input returns null; BitmapFactory also returns null for bytes it cannot decode.
        if (bytes == null) {
            return null;
        }
        // opts lets the caller set decoding choices such as inSampleSize or inJustDecodeBounds.
        if (opts != null) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                    opts);
        } else {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    /**
     * 功能：缩放图片
     * @param bitmap 原图
     * @param w 新宽度
     * @param h 新高度
     * @return  指定大小的图片
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height scale separately, so aspect ratio is not kept: 200x100 to w=100, h=100
        // gives factors 0.5 and 1.0; the final true turns on filtering.
        float scaleWidth = ((float)w / width);
        float scaleHeight = ((float)h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Creates or overwrites outputFile; on any exception the returned File is null and the stream
     * is still closed in finally.
     */
    public static File getFileFromBytes(byte[] bytes, String outputFile) {
        File ret = null;
        BufferedOutputStream stream = null;
        try {
            ret = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(ret);
            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the listener
     * may touch views.
     */
    public static class GetUrlImageBitmapTask extends AsyncTask<String, String, Bitmap> {
        private OnImgLoadCompleteListener mListener;

        /**
         * Private, so outside code starts this task only through getBitmap with a listener.
         */
        private GetUrlImageBitmapTask(OnImgLoadCompleteListener l) {
            mListener = l;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            InputStream inputStream;
            URLConnection urlConnection;
            int fileSize = 0;
            try {
                urlConnection = new URL(urls[0]).openConnection();
                // The cast throws for non-HTTP URLs, caught below; a length of -1 means unknown
                // size.
                fileSize = ((HttpURLConnection) urlConnection).getContentLength();
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
                // Buffers the whole body when its length is known, e.g. 50000 bytes for a
                // Content-Length of 50000, and 8192 bytes otherwise.
                BufferedInputStream bis = new BufferedInputStream(inputStream, fileSize > 0 ? fileSize : 8192);
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null after any failure, and the listener receives that null.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (mListener != null) {
                mListener.onLoaded(bitmap);
            }

        }
    }

    public interface OnImgLoadCompleteListener {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Blocks on network I/O, so it must be called off the main thread, where Android throws
     * NetworkOnMainThreadException.
     */
    public static Bitmap getBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            throw new NullPointerException("imageUrl is empty.");
        }

        InputStream inputStream;
        URLConnection urlConnection;
        int fileSize = 0;
        Bitmap bitmap = null;
        try {
            urlConnection = new URL(imageUrl).openConnection();
            fileSize = ((HttpURLConnection) urlConnection).getContentLength();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(inputStream, fileSize > 0 ? fileSize : 8192);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new GetUrlImageBitmapTask(new OnImgLoadCompleteListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {

            }
        }).execute(imageUrl);

        return bitmap;
    }

    /**
     * Returns at once; the listener later receives the bitmap or null on the main thread.
     */
    public static void getBitmap(String imageUrl, OnImgLoadCompleteListener listener) {
        if (TextUtils.isEmpty(imageUrl)) {
            throw new NullPointerException("imageUrl is empty.");
        }
        new GetUrlImageBitmapTask(listener).execute(imageUrl);
    }
}
