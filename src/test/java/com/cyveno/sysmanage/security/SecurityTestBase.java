/*
 * Each test runs against one freshly built database and gets its own connection with autocommit
 * off. Two static flags make the database build and the container registration happen at most once
 * per JVM; each flag is set only after its work succeeds, so a failure is retried by the next
 * test. Rows a test writes vanish with the rollback in closeConnection. The registered containers
 * survive because their registration commits.
 */
package com.cyveno.sysmanage.security;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.pub.EnumConfigFile;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;

/**
 * Makes the database named in the shipped settings from the shipped schema, once per JVM and
 * before the factory is first touched, registers the operator containers that
 * forbsm/operator-config.xml names, and gives each test a connection, rolled back after it.
 */
public abstract class SecurityTestBase {

    /**
     * Shared by every subclass, because it is static; true once the schema has been loaded.
     */
    private static boolean databaseMade = false;
    private static boolean containersMade = false;

    protected SecurityConfigurationFactory factory;
    protected Connection conn;

    @Before
    public void openConnection() throws Exception {
        // Must come before getFactory, because the factory must not be touched before the database
        // exists.
        makeDatabase();
        factory = SecurityConfigurationFactory.getFactory();
        conn = ConnectionPoolManager.getInstance().getConnection();
        conn.setAutoCommit(false);
        // Runs after the connection is opened because it registers through that connection and
        // commits on it.
        registerConfiguredContainers();
    }

    /** Container 1: employee accounts (EmpOperator); container 2: member accounts (MemberOperator). */
    private synchronized void registerConfiguredContainers() throws Exception {
        if (containersMade) {
            return;
        }
        OperatorType type = new OperatorType();
        // Both containers share this one operator type, registered by operator 1.
        type.setName("账户");
        factory.getOperatorTypeManager().registerOperatorType(1, type, conn);
        for (String table : new String[] {"TAB_EMPLOYEE_ACCOUNT", "TAB_MEMBER_ACCOUNT"}) {
            OperatorContainer c = new OperatorContainer();
            c.setOperatorType(type);
            c.setName(table);
            c.setTableName(table);
            c.setIdColName("emp_no");
            // Both tables are registered with the same emp_no, emp_name and domain_no column
            // names, so both must have those columns.
            c.setNameColName("emp_name");
            c.setDomainColName("domain_no");
            factory.getOperatorContainerManager().registerOperatorContainer(1, c, conn);
        }
        // The commit keeps these rows after each test's rollback; the flag is set only once the
        // commit succeeds.
        conn.commit();
        containersMade = true;
    }

    @After
    public void closeConnection() throws Exception {
        conn.rollback();
        ConnectionPoolManager.getInstance().freeConnection(conn);
    }

    /**
     * The url's last path segment is the database name. For a url ending in /secdb?useSSL=true,
     * database becomes secdb, and the server connection uses everything up to and including that
     * slash, so it can drop and create the database.
     */
    private static synchronized void makeDatabase() throws Exception {
        if (databaseMade) {
            return;
        }
        Properties props = new Properties();
        try (InputStream in = SecurityTestBase.class.getResourceAsStream(EnumConfigFile.DB_CONFIG_FILE.fileNameWithPath())) {
            props.load(in);
        }
        String url = props.getProperty("url");
        int slash = url.lastIndexOf('/');
        String database = url.substring(slash + 1).replaceAll("[?;].*", "");
        try (Connection server = DriverManager.getConnection(url.substring(0, slash + 1), props.getProperty("user"), props.getProperty("password"));
             Statement st = server.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + database);
            st.execute("CREATE DATABASE " + database + " CHARACTER SET utf8mb4");
        }
        String schema;
        try (InputStream in = SecurityTestBase.class.getResourceAsStream("/forbsm/security-mysql.sql")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            schema = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        try (Connection db = DriverManager.getConnection(url, props.getProperty("user"), props.getProperty("password"));
             Statement st = db.createStatement()) {
            // Comment lines are removed first, and then the text is split on every semicolon. No
            // statement in the schema may contain a semicolon except at its end; blank pieces,
            // such as the one after the last semicolon, are skipped.
            for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                if (sql.trim().length() > 0) {
                    st.execute(sql);
                }
            }
        }
        databaseMade = true;
    }

    /** Runs a count query on the test's connection. */
    protected int count(String sql) throws Exception {
        // Reads column 1 of the first row, so the query must return a row; a count(*) query always
        // returns one.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
