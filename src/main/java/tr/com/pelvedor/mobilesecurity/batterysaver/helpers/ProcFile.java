/*
 * Pairs a file path with its text content, read once at construction, and lets the pair travel
 * between components as a Parcelable. The static readFile is also called directly by RunningApps
 * to read small text files.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    protected static String readFile(String path) throws IOException {
        BufferedReader reader = null;

        try {
            final StringBuilder output = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));
            // The separator starts empty, so lines are joined by "\n" with none before the first
            // line or after the last, and an empty file gives "". readLine splits only on line
            // breaks, so NUL bytes stay in the text.
            String separator = "";
            String line = reader.readLine();

            while (line != null) {
                output.append(separator).append(line);
                separator = "\n";
                line = reader.readLine();
            }

            return output.toString();
        } finally {
            // The null check covers a FileReader that failed to open; that exception still
            // propagates to the caller.
            if (reader != null) {
                reader.close();
            }
        }
    }

    public final String content;

    protected ProcFile(String path) throws IOException {
        super(path);
        // The content is captured once, so later changes to the file are not reflected.
        content = readFile(path);

    }

    protected ProcFile(Parcel in) {
        // Must read in the order writeToParcel writes: absolute path first, then content.
        super(in.readString());
        content = in.readString();
    }

    @Override
    public long length() {
        // Reports the number of characters held in content, not the file's size on disk.
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        @Override
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
} // end class ProcFile.java
