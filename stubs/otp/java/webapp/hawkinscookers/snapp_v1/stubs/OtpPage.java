/*
 * Stands in for the company's SMS/OTP web page, SNAPP_DLR_OTP.aspx. For a known dealer it makes a
 * fresh 4-digit code, stores it in the company-server stand-in's dealer_otp table (where
 * SNAPP_NEW_SP_DLR_LOGIN_A returns it as REG_CODE) and "sends the SMS" by appending
 * "<dealer code> <code>" to target/sms.log. It always answers 200 "OK".
 */
package webapp.hawkinscookers.snapp_v1.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class OtpPage {

    static final SecureRandom RANDOM = new SecureRandom();

    public static HttpServer start(int port) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/SNAPP_DLR_OTP.aspx", OtpPage::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("OTP page stand-in on http://127.0.0.1:" + port + "/SNAPP_DLR_OTP.aspx");
    }

    static void handle(HttpExchange ex) {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String dlrcd = q.getOrDefault("cd", "").trim();
            String mac = q.getOrDefault("d2", "").trim();
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            if (store(dlrcd, code, mac)) {
                File log = new File("target/sms.log");
                log.getAbsoluteFile().getParentFile().mkdirs();
                try (Writer w = new FileWriter(log, StandardCharsets.UTF_8, true)) {
                    w.write(dlrcd + " " + code + "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores the code for a known dealer; false when the dealer is unknown. */
    static boolean store(String dlrcd, String code, String mac) throws Exception {
        Properties p = new Properties();
        try (InputStream in = OtpPage.class.getResourceAsStream("/snapp_server.properties")) {
            p.load(in);
        }
        try (Connection c = DriverManager.getConnection(p.getProperty("db_url"), p.getProperty("db_user"),
                p.getProperty("db_password", ""));
             PreparedStatement st = c.prepareStatement(
                     "INSERT INTO dealer_otp (dlrcd, otp_code, mac) SELECT dlrcd, ?, ? FROM dealers WHERE dlrcd = ?")) {
            st.setString(1, code);
            st.setString(2, mac);
            st.setString(3, dlrcd);
            return st.executeUpdate() > 0;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
