// Stand-in for the broker host's relationship services, kept by SQL in the relationship
// database (a JDBC URL that the collaboration's configuration names).
package Server.RelationshipServices;

import Collaboration.BusObj;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.DtpConnectionException;
import CxCommon.Exceptions.RelationshipRuntimeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The participants of role ROLE of relationship REL are the rows of table REL_ROLE_T: INSTANCEID
 * (the instance), BUSOBJTYPE (the participant's definition), and a column for each attribute
 * kept, named as the attribute (in any case).
 */
public class Relationship {

	private static String database;

	public static synchronized void setDatabase(String url) {
		database = url;
	}

	public static synchronized Connection connection(String relationship) throws DtpConnectionException {
		try {
			return DriverManager.getConnection(database);
		} catch (SQLException e) {
			throw new DtpConnectionException("Relationship " + relationship + ": " + e.getMessage());
		}
	}

	private static String table(String relationship, String role) {
		return relationship + "_" + role + "_T";
	}

	/** The attributes of the type that the table keeps, each in the column of its name in any case. */
	private static List<String> columns(Connection c, String table, String type) throws Exception {
		List<String> columns = new ArrayList<String>();
		BusinessObjectInterface bo = new BusinessObject(type);
		try (ResultSet rs = c.getMetaData().getColumns(null, null, table.toUpperCase(), null)) {
			while (rs.next()) {
				for (int i = 0; i < bo.getAttrCount(); i++) {
					if (bo.getAttrName(i).equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
						columns.add(bo.getAttrName(i));
					}
				}
			}
		}
		return columns;
	}

	/** Adds the object as a participant of a new instance; returns the instance id. */
	public static int addParticipant(String relationship, String role, BusObj bo) throws RelationshipRuntimeException {
		String table = table(relationship, role);
		try (Connection c = connection(relationship)) {
			List<String> columns = columns(c, table, bo.getType());
			int id;
			try (ResultSet rs = c.createStatement().executeQuery("SELECT COALESCE(MAX(INSTANCEID), 0) + 1 FROM " + table)) {
				rs.next();
				id = rs.getInt(1);
			}
			StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (INSTANCEID, BUSOBJTYPE");
			for (String col : columns) {
				sql.append(", ").append(col);
			}
			sql.append(") VALUES (?, ?").append(", ?".repeat(columns.size())).append(")");
			try (PreparedStatement st = c.prepareStatement(sql.toString())) {
				st.setInt(1, id);
				st.setString(2, bo.getType());
				for (int i = 0; i < columns.size(); i++) {
					st.setString(i + 3, bo.getString(columns.get(i)));
				}
				st.executeUpdate();
			}
			return id;
		} catch (Exception e) {
			throw new RelationshipRuntimeException(table + ": " + e.getMessage());
		}
	}

	public static Participant[] retrieveParticipants(String relationship, String role, Integer instanceId) throws RelationshipRuntimeException {
		String table = table(relationship, role);
		List<Participant> found = new ArrayList<Participant>();
		try (Connection c = connection(relationship);
				PreparedStatement st = c.prepareStatement("SELECT * FROM " + table + " WHERE INSTANCEID = ?")) {
			st.setInt(1, instanceId);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					BusObj bo = new BusObj(rs.getString("BUSOBJTYPE"));
					for (String col : columns(c, table, bo.getType())) {
						bo.set(col, rs.getString(col));
					}
					found.add(new Participant(bo));
				}
			}
		} catch (Exception e) {
			throw new RelationshipRuntimeException(table + ": " + e.getMessage());
		}
		return found.toArray(new Participant[0]);
	}

	/** Sets the kept attributes of the instance's participant from the object. */
	public static void updateParticipantByInstance(String relationship, String role, Integer instanceId, BusObj bo) throws RelationshipRuntimeException {
		String table = table(relationship, role);
		try (Connection c = connection(relationship)) {
			List<String> columns = columns(c, table, bo.getType());
			StringBuilder sql = new StringBuilder("UPDATE " + table + " SET BUSOBJTYPE = ?");
			for (String col : columns) {
				sql.append(", ").append(col).append(" = ?");
			}
			try (PreparedStatement st = c.prepareStatement(sql.append(" WHERE INSTANCEID = ?").toString())) {
				st.setString(1, bo.getType());
				for (int i = 0; i < columns.size(); i++) {
					st.setString(i + 2, bo.getString(columns.get(i)));
				}
				st.setInt(columns.size() + 2, instanceId);
				st.executeUpdate();
			}
		} catch (Exception e) {
			throw new RelationshipRuntimeException(table + ": " + e.getMessage());
		}
	}

	public static void deleteParticipantByInstance(String relationship, String role, Integer instanceId, BusObj bo) throws RelationshipRuntimeException {
		String table = table(relationship, role);
		try (Connection c = connection(relationship);
				PreparedStatement st = c.prepareStatement("DELETE FROM " + table + " WHERE INSTANCEID = ?")) {
			st.setInt(1, instanceId);
			st.executeUpdate();
		} catch (Exception e) {
			throw new RelationshipRuntimeException(table + ": " + e.getMessage());
		}
	}
}
