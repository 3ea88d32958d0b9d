package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 公共类,输入流,输出流
 */
public abstract class StreamUtils {

    /**
     * 关闭 InputStream,忽略异常
     */
    public static void closeQuietly(InputStream input) {
        // A null stream is allowed. An IOException from close is discarded.
        if (null != input) {
            try {
                input.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Bytes are decoded with the platform default charset. The input is read to its end and left
     * open.
     */
    public static String readToString(InputStream input) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw);
        return sw.toString();
    }

    /**
     * 拷贝InputStream到OutputStream
     *
     * @param input  inputstream
     * @param output OutputStream
     * @return 拷贝 byte 的大小, 超过 int 范围时返回 -1
     * @throws IOException input 不可用/ output 写入错误
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        // The full byte count comes from copyLong. Above Integer.MAX_VALUE, for example a 3 GB
        // copy, everything is still written but -1 is returned.
        long count = copyLong(input, output);
        if (count > Integer.MAX_VALUE) return -1;
        return (int) count;
    }

    public static long copyLong(InputStream input, OutputStream output) throws IOException {
        // Copies 4096 bytes at a time until read returns -1. Neither stream is flushed or closed
        // here.
        byte[] buffer = new byte[4096];
        long count = 0L;

        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    public static void copy(InputStream input, Writer output) throws IOException {
        // No charset is given, so the platform default is used. The reader wraps input and is not
        // closed, so input stays open.
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    /**
     * 复制 Reader Writer
     *
     * @param input  reader    in
     * @param output writer    out
     * @return 复制的字符大小, 超过 int 范围时返回 -1
     * @throws IOException if an I/O error occurs
     */
    public static int copy(Reader input, Writer output) throws IOException {
        long count = copyLong(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLong(Reader input, Writer output) throws IOException {
        // Same loop as the byte version, counting chars instead of bytes.
        char[] buffer = new char[4096];
        long count = 0L;

        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    // line separator 使用平台相关

    /**
     * The system line separator String.
     */
    public static final String LINE_SEPARATOR;

    static {
        // Takes the separator from println, so it is "\n" or "\r\n" as the platform decides. A
        // capacity of 4 covers both.
        StringWriter buf = new StringWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
    }

    public static final char FILE_SEPARATOR = File.separatorChar;
}
