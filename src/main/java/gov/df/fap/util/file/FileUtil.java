/*
 * Reads a whole file at a path into memory.
 */
package gov.df.fap.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件工具
 */
public class FileUtil {

	public static byte[] file2Bytes(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}
}
