package com.nd.device.io;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
    public static File getFile(File dir, String path) {
        return new File(dir, path);
    }

    /**
     * The whole file as text, trimmed; "" when it cannot be read.
     */
    public static String readFile(File file) {
        String text = com.nd.tool.share.utils.FileUtils.readFile(file.getPath());
        return text == null ? "" : text.trim();
    }

    /**
     * Replaces the file's content, creating its folders first; failures are only logged.
     */
    public static void writeFile(File file, String content) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
