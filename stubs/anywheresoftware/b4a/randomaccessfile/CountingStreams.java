// Stand-in for B4A's CountingStreams (own code, not the library): an output stream that counts what is written.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingStreams {
    public static class CountingOutput extends AbsObjectWrapper<OutputStream> {
        private volatile long count;

        /** Writes to the stream fail once it is closed. */
        public void Initialize(OutputStream output) {
            count = 0;
            setObject(new FilterOutputStream(output) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    count += len;
                }
            });
        }

        public long getCount() {
            return count;
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }
}
