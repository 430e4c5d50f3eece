/*
 * Implements the persistence interface over one JDBC connection, opened lazily through the
 * database service in SYSTEMPATH. The first getConnection also runs schema.sql. query and update
 * each prepare a statement on that connection, bind the parameters in order and close the
 * statement when done.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IPreferences;
import com.eldanex.core.persistence.IPersistenceService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection to the database "eldanex" under SYSTEMPATH, opened on first use, which also runs
 * the schema.
 */
public class SQLService implements IPersistenceService {
	private final IDatabaseService databaseService;
	private Connection connection;

	public SQLService(IDatabaseService databaseService) {
		this.databaseService = databaseService;
	}

	/**
	 * Synchronized so that concurrent first calls open and initialize only one connection; if the
	 * schema fails, connection stays null and the next call tries again.
	 */
	public synchronized Connection getConnection() throws Exception {
		if (connection == null) {
			Connection c = databaseService.connect(new File(EldanexProperties.getProperty(IPreferences.SYSTEMPATH)), "eldanex");
			try (InputStream in = SQLService.class.getResourceAsStream("schema.sql"); Statement st = c.createStatement()) {
				// Whole-line "--" comments are removed before splitting on ";", so a comment never
				// joins a statement. Blank pieces, such as the text after the last ";", are
				// skipped.
				String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
				for (String sql : schema.split(";"))
					if (!sql.isBlank())
						st.execute(sql);
			}
			connection = c;
		}
		return connection;
	}

	private PreparedStatement prepare(String sql, Object... params) throws Exception {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	public List<Map<String, String>> query(String sql, Object... params) throws Exception {
		List<Map<String, String>> rows = new ArrayList<>();
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new HashMap<>();
				// Columns holding SQL NULL are left out, so a missing key means null; labels are
				// upper-cased, e.g. "name" becomes "NAME".
				for (int i = 1; i <= md.getColumnCount(); i++)
					if (rs.getString(i) != null)
						row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
				rows.add(row);
			}
		}
		return rows;
	}

	public int update(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}
}
