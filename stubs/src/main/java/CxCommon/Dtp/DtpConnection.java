// Stand-in for the broker host's database connection of maps: SQL on the relationship database.
package CxCommon.Dtp;

import CxCommon.Exceptions.DtpConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

public class DtpConnection {

	private final Connection connection;
	private final LinkedList<Vector> rows = new LinkedList<Vector>();

	public DtpConnection(Connection connection) {
		this.connection = connection;
	}

	/** Runs the statement with the parameters; the rows of a query are then read with nextRow. */
	public void executeSQL(String sql, Vector params) throws DtpConnectionException {
		rows.clear();
		try (PreparedStatement st = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				st.setObject(i + 1, params.get(i));
			}
			if (st.execute()) {
				ResultSet rs = st.getResultSet();
				while (rs.next()) {
					Vector row = new Vector();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.add(rs.getObject(i));
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new DtpConnectionException(e.getMessage());
		}
	}

	public boolean hasMoreRows() {
		return !rows.isEmpty();
	}

	public Vector nextRow() {
		return rows.removeFirst();
	}
}
