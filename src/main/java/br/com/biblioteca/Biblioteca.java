package br.com.biblioteca;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utilitarios gerais do sistema <br>
 */
public class Biblioteca {

	/**
	 * Optional do valor informado. Texto em branco e colecao vazia contam como ausentes, assim
	 * verifica(texto).orElse(null) nao deixa campo vazio no XML.
	 */
	public static <T> Optional<T> verifica(T valor) {
		if (valor instanceof CharSequence && valor.toString().trim().isEmpty()) {
			return Optional.empty();
		}
		if (valor instanceof Collection && ((Collection<?>) valor).isEmpty()) {
			return Optional.empty();
		}
		return Optional.ofNullable(valor);
	}

	/**
	 * Compacta o conteudo da pasta dirOrigem no arquivo zip arquivoZip (caminhos relativos a
	 * pasta). Um zip existente e substituido.
	 */
	public static void pack(String dirOrigem, String arquivoZip) throws IOException {
		Path origem = Paths.get(dirOrigem);
		Path zip = Paths.get(arquivoZip);
		if (zip.getParent() != null) {
			Files.createDirectories(zip.getParent());
		}
		try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out);
				Stream<Path> arquivos = Files.walk(origem)) {
			for (Path arquivo : (Iterable<Path>) arquivos.filter(Files::isRegularFile)::iterator) {
				zos.putNextEntry(new ZipEntry(origem.relativize(arquivo).toString().replace('\\', '/')));
				Files.copy(arquivo, zos);
				zos.closeEntry();
			}
		}
	}
}
