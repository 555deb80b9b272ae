package br.com.biblioteca;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Utilitarios de arquivos e pastas <br>
 */
public class BibliotecaArquivo {

	/**
	 * Copia a pasta origem, com subpastas, para destino (criado se preciso).
	 */
	public static void copyDirectory(File origem, File destino) throws IOException {
		FileUtils.copyDirectory(origem, destino);
	}

	/**
	 * Texto (UTF-8) do arquivo path dentro da pasta dir; um path absoluto e lido como esta.
	 */
	public static String read(String dir, String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(dir).resolve(path)), StandardCharsets.UTF_8);
	}
}
