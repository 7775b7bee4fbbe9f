package webapp.hawkinscookers.snapp_v1;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The connection to the company server. Its address, user and password, and the base address of
 * the dealer OTP page, come from the setting file snapp_server.properties.
 */
public class BasicFunction {

    private static Properties settings;
    private static Connection conn;

    /** The setting file is read once, on first use. */
    public static synchronized String setting(String key) {
        if (settings == null) {
            Properties p = new Properties();
            try (InputStream in = BasicFunction.class.getResourceAsStream("/snapp_server.properties")) {
                p.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("snapp_server.properties not readable", e);
            }
            settings = p;
        }
        return settings.getProperty(key, "");
    }

    /**
     * Every call shares one connection, as its callers close only their statements; a new one is
     * opened when it was closed or lost.
     */
    public static synchronized Connection Conn() throws Exception {
        if (conn == null || !conn.isValid(5)) {
            Class.forName("org.mariadb.jdbc.Driver");
            conn = DriverManager.getConnection(setting("db_url"), setting("db_user"), setting("db_password"));
        }
        return conn;
    }

    /** Moves the statement on to its next result; false once none is left. */
    public static boolean nextResult(Statement st) throws SQLException {
        return st.getMoreResults() || st.getUpdateCount() != -1;
    }
}
