/*
 * Multipart request body that reports upload progress: writeTo wraps the target stream in
 * CountingOutputStream, which forwards each byte-array write and then passes the running byte
 * total to the ProgressListener, on whichever thread writes the entity.
 */
package com.zenteno.smckihnoapp.Async;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity{
    /**
     * Handed to every CountingOutputStream; a null listener throws on the first counted write.
     */
    private final ProgressListener mListener;

    public CustomMultipartEntity(final ProgressListener in){
        super();
        mListener = in;
    }

    public CustomMultipartEntity(final HttpMultipartMode in, final ProgressListener out){
        super(in);
        this.mListener = out;
    }

    public CustomMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener out){
        super(mode,boundary,charset);
        this.mListener = out;
    }

    /* Wraps the stream so written bytes are reported to the listener */
    @Override
    public void writeTo(OutputStream in) throws IOException{
        // A new counter is made per call, so each write of the entity starts counting from 0.
        super.writeTo(new CountingOutputStream(in,this.mListener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    /* Counts the bytes written and reports the running total */
    public static class CountingOutputStream extends FilterOutputStream{
        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,final ProgressListener listener){
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Only this overload is counted; FilterOutputStream routes write(byte[]) here, but
         * single-byte write(int) calls pass through uncounted. Writes of 4096 and then 1000 bytes
         * report 4096, then 5096.
         */
        @Override
        public void write(byte[] buffer,int offset,int length) throws IOException{
            // Writing to out directly avoids FilterOutputStream's default, which would split the
            // array into single-byte writes.
            out.write(buffer, offset, length);
            this.transferred += length;
            this.listener.transferred(this.transferred);
        }
    }
}
