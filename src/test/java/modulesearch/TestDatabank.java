package modulesearch;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * De MariaDB-databank van de tests: het adres en de account zoals de README ze gebruikt, en het
 * laden van de voorbeeldrijen van src/test/resources/humanmouse18_human.sql.
 */
public class TestDatabank {

    public static final String URL = System.getProperty("modulescanner.url", "jdbc:mysql://localhost/");
    public static final String USER = System.getProperty("modulescanner.user", "root");
    public static final String PASSWORD = System.getProperty("modulescanner.password", "");
    public static final String PREFIX = "humanmouse18_human";

    /**
     * Laadt de voorbeeldrijen; een tweede keer laden vervangt ze
     */
    public static void laad() throws Exception {
        voerUit(new String(Files.readAllBytes(Paths.get("src/test/resources/humanmouse18_human.sql")), "UTF-8"));
    }

    /**
     * Voert een of meer SQL-opdrachten, gescheiden door puntkomma's, uit
     */
    public static void voerUit(String sql) throws Exception {
        Connection conn = DriverManager.getConnection(URL + "modulescanner?allowMultiQueries=true", USER, PASSWORD);
        try {
            Statement s = conn.createStatement();
            s.execute(sql);
        } finally {
            conn.close();
        }
    }
}
