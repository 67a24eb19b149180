// Stand-in for B4A's File (own code, not the library): folders are paths, files are (folder, name).
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Folders are plain paths here, so DirAssets is only a literal folder name, and opening or loading
 * from it reads the file system rather than the packaged assets as B4A does.
 */
public class File {
    public String getDirAssets() {
        return "AssetsDir";
    }

    public String getDirInternalCache() {
        return BA.applicationContext.getCacheDir().getPath();
    }

    public String getDirDefaultExternal() {
        return BA.applicationContext.getExternalFilesDir(null).getPath();
    }

    public void MakeDir(String parent, String dir) {
        new java.io.File(parent, dir).mkdirs();
    }

    public List ListFiles(String dir) {
        List names = new List();
        names.Initialize();
        for (String name : new java.io.File(dir).list()) names.Add(name);
        return names;
    }

    public long LastModified(String dir, String fileName) {
        return new java.io.File(dir, fileName).lastModified();
    }

    public long Size(String dir, String fileName) {
        return new java.io.File(dir, fileName).length();
    }

    public boolean Delete(String dir, String fileName) {
        return new java.io.File(dir, fileName).delete();
    }

    public InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
        InputStreamWrapper in = new InputStreamWrapper();
        in.setObject(new FileInputStream(new java.io.File(dir, fileName)));
        return in;
    }

    public OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
        OutputStreamWrapper out = new OutputStreamWrapper();
        out.setObject(new FileOutputStream(new java.io.File(dir, fileName), append));
        return out;
    }

    /** Copies all of the input into the output, then closes the input. */
    public void Copy2(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
        in.close();
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void InitializeToBytesArray(int size) {
            setObject(new ByteArrayOutputStream(size));
        }

        public byte[] ToBytesArray() {
            return ((ByteArrayOutputStream) getObject()).toByteArray();
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class TextReaderWrapper extends AbsObjectWrapper<Reader> {
        public void Initialize2(InputStream in, String encoding) throws IOException {
            setObject(new InputStreamReader(in, encoding));
        }

        public String ReadAll() throws IOException {
            StringWriter all = new StringWriter();
            getObject().transferTo(all);
            return all.toString();
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }
}
