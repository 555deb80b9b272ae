/*
 * Opens a new JDBC connection on every call, using settings read from conf/config.properties under
 * the working directory. The DAOs open and close one connection per operation through this, so no
 * connection is shared between calls.
 */
package br.com.ixtarex.classes.configuracao;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Conexao com o banco de dados PostgreSQL, lida de conf/config.properties <br>
 */
public class ConexaoBanco {

	public static Connection conexao() throws ClassNotFoundException, SQLException {
		Properties prop = new Properties();
		// The path is built from user.dir, so the program has to be started from the folder that
		// contains conf.
		try (InputStream in = new FileInputStream(System.getProperty("user.dir") + "/conf/config.properties")) {
			prop.load(in);
		} catch (IOException ex) {
			// Wrapping the error as SQLException lets the DAOs' existing catch blocks report a
			// missing file.
			throw new SQLException("Arquivo conf/config.properties nao encontrado: " + ex.getMessage(), ex);
		}
		// Uses the PostgreSQL driver when db.driver is absent.
		Class.forName(prop.getProperty("db.driver", "org.postgresql.Driver"));
		return DriverManager.getConnection(prop.getProperty("db.url"), prop.getProperty("db.usuario"),
				prop.getProperty("db.senha"));
	}
}
