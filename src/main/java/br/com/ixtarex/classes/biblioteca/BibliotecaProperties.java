/*
 * Loads a properties file from the given path into a new Properties object. The stream is closed
 * even when loading fails, and any IOException goes to the caller.
 */
package br.com.ixtarex.classes.biblioteca;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Leitura de arquivos .properties <br>
 */
public class BibliotecaProperties {

	public static Properties getProp(String caminho) throws IOException {
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(caminho)) {
			prop.load(in);
		}
		return prop;
	}
}
