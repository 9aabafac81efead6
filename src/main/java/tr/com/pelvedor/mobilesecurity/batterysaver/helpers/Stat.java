package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

import java.io.IOException;

/**
 * A process's /proc/[pid]/stat line, read once. Its second field is the command name in
 * parentheses; the name itself may hold spaces or parentheses, so it runs to the last ')'.
 */
public final class Stat extends ProcFile {

    public static Stat get(int pid) throws IOException {
        return new Stat(String.format("/proc/%d/stat", pid));
    }

    private Stat(String path) throws IOException {
        super(path);
    }

    public String getComm() {
        return content.substring(content.indexOf('(') + 1, content.lastIndexOf(')'));
    }
}
