/*
 * Liquibase Database implementation for a JDBC source whose product name is "dm". Liquibase
 * matches a connection to it through isCorrectDatabaseImplementation and getDefaultDriver, and
 * getPriority weighs it against other candidates. The constructor and overrides then tell the SQL
 * generators which date function, sequence syntax and identity keyword to emit, and how to name
 * primary keys. isReservedWord answers from a fixed uppercase word set built once per class and
 * falls back to the base class's list.
 */
package com.quaralia.check.db.liquibase.extend;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import liquibase.database.AbstractJdbcDatabase;
import liquibase.database.DatabaseConnection;
import liquibase.exception.DatabaseException;

/**
 * DM Database
 * 
 */
public class Dmdatabase extends AbstractJdbcDatabase
{

    /**
     * One value serves as the default product name, the connection match and the short name, so
     * changing it changes all three.
     */
    public static final String PRODUCT_NAME = "dm";

    /**
     * Built once when the class loads; every entry is uppercase, which is why lookups uppercase
     * their input first.
     */
    private static final Set<String> RESERVED_WORDS = createReservedWords();

    public Dmdatabase() {
        // Liquibase emits this text wherever a change asks for the current date and time.
        super.setCurrentDateTimeFunction("NOW()");
        // The base class fills "%s" with the sequence name, so SEQ_A becomes "SEQ_A.nextval";
        // currval below follows the same pattern.
        super.sequenceNextValueFunction = "%s.nextval";
        super.sequenceCurrentValueFunction = "%s.currval";
    }

    @Override
    protected String getDefaultDatabaseProductName() {
        return PRODUCT_NAME;
    }

    /**
     * The comparison ignores case, so a driver reporting "DM" matches, while any other product
     * name, even one that only starts with "dm", does not.
     */
    public boolean isCorrectDatabaseImplementation(DatabaseConnection conn)
            throws DatabaseException {
        return PRODUCT_NAME.equalsIgnoreCase(conn.getDatabaseProductName());
    }

    public String getDefaultDriver(String url) {
        if (url.startsWith("jdbc:dm")) {
            return "dm.jdbc.driver.DmDriver";
        }
        // Null tells Liquibase this class supplies no driver for the URL.
        return null;
    }

    /**
     * This short name is what changelog dbms filters compare against.
     */
    public String getShortName() {
        return PRODUCT_NAME;
    }

    @Override
    public Integer getDefaultPort() {
        // Returned as the port to assume when none is configured.
        return 5236;
    }

    @Override
    public boolean supportsInitiallyDeferrableColumns() {
        // False keeps Liquibase from generating INITIALLY DEFERRED clauses for this database.
        return false;
    }

    public boolean supportsTablespaces() {
        // True lets tablespace clauses stay in the generated DDL.
        return true;
    }

    public int getPriority() {
        // Liquibase ranks candidate implementations by this value; 1 is a low priority.
        return 1;
    }

    @Override
    public boolean isReservedWord(String string) {
        // The input is uppercased with the default locale, so "select" and "Select" both hit
        // "SELECT"; the answer feeds Liquibase's choice to quote an identifier.
        if (RESERVED_WORDS.contains(string.toUpperCase())) {
            return true;
        }
        else {
            // Words missing from the local set may still be reserved by the base class's general
            // list.
            return super.isReservedWord(string);
        }
    }

    @Override
    public String generatePrimaryKeyName(String tableName) {
        // Names over 27 characters keep only their first 27, so the result is at most 30
        // characters; "user" gives "PK_USER". Locale.US fixes the case mapping regardless of the
        // JVM locale.
        return tableName.length() > 27 ? "PK_"
                + tableName.toUpperCase(Locale.US).substring(0, 27)
                : "PK_" + tableName.toUpperCase(Locale.US);
    }

    @Override
    protected String getAutoIncrementClause() {
        // The base class uses this keyword for auto-increment columns and adds any start or
        // increment clause it generates.
        return "IDENTITY";
    }

    /**
     * Duplicates in the literal collapse in the set; the set is only read after it is built.
     */
    private static Set<String> createReservedWords() {
        return new HashSet<>(
                Arrays.asList("ABORT", "ABSOLUTE", "ACROSS", "ACTION", "ADD",
                        "AFTER", "ALL", "ALTER", "AND", "ANY", "ARRAYLEN",
                        "ARCHIVEDIR", "ARCHIVELOG", "ARCHIVESTYLE", "AS",
                        "ASC", "ASSIGN", "AT", "ATTACH", "AUDIT", "AUTHID",
                        "AUTHORIZATION", "AUTO", "AVG", "BACKUP", "BACKUPDIR",
                        "BACKUPINFO", "BACKUPSET", "MAXPIECESIZE", "DEVICE",
                        "DELIMITED", "PARMS", "TRACE", "FILE", "BAKFILE",
                        "PARALLEL", "BEFORE", "BEGIN", "BETWEEN",
                        "BIGDATEDIFF", "BIGINT", "BINARY", "BIT", "BITMAP",
                        "BLOB", "BLOCK", "BOOL", "BOOLEAN", "BOTH", "BSTRING",
                        "BTREE", "BY", "BYTE", "CACHE", "CALCULATE", "CALL",
                        "CASCADE", "CASCADED", "CASE", "CAST", "CATALOG",
                        "CHAIN", "CHAR", "CHARACTER", "CUMULATIVE", "NCHAR",
                        "NCHARACTER", "NATIONAL", "CHECK", "CIPHER", "CLOB",
                        "CLOSE", "CLUSTER", "COLUMN", "COMMIT", "COMMITTED",
                        "COMMITWORK", "COMMENT", "COMPILE", "DUMP", "JOB",
                        "COMPRESS", "COMPRESSED", "CONNECT",
                        "CONNECT_BY_ISLEAF", "CONNECT_BY_ISCYCLE",
                        "CONNECT_BY_ROOT", "CONSTANT", "CONSTRAINT",
                        "CONSTRAINTS", "CONSTRUCTOR", "CONTAINS", "CONTEXT",
                        "DICTIONARY", "PRIVILEGE", "REPLAY", "BACKED",
                        "BUFFER", "LEXER", "CONVERT", "COPY",
                        "CORRESPONDING", "COUNT", "CREATE", "CROSS", "CRYPTO",
                        "CTLFILE", "CURRENT", "CURRENT_USER", "CURRENT_SCHEMA",
                        "CURSOR", "CYCLE", "DATABASE", "DATA", "DATAFILE",
                        "DATE", "DATEADD", "DATEDIFF", "DATETIME", "DAY",
                        "DATEPART", "DBFILE", "DEBUG", "DDL", "DEC", "DECIMAL",
                        "DECLARE", "DECODE", "DEFAULT", "DEFERRABLE",
                        "DEFERRED", "DEFINER", "DELETE", "DELETING", "DELTA",
                        "DESC", "DETACH", "DETERMINISTIC", "DIRECTORY",
                        "DISCONNECT", "DISABLE", "DISTINCT", "DISTRIBUTED",
                        "DOUBLE", "DOWN", "DROP", "EACH", "ELSE", "ELSEIF",
                        "ELSIF", "ENABLE", "ENCRYPT", "ENCRYPTION", "END",
                        "ESCAPE", "EVENTS", "EXCEPT", "EXCEPTION", "EXCLUSIVE",
                        "EXEC", "EXECUTE", "EXISTS", "EXIT", "EXPLAIN",
                        "EXTERNAL", "EXTRACT", "FETCH", "FINAL", "FILLFACTOR",
                        "FILEGROUP", "FIRST", "FLOAT", "FOR", "FORCE",
                        "FOREIGN", "FREQUENCE", "FROM", "FULL", "FULLY",
                        "FIELDS", "FUNCTION", "GLOBAL", "GLOBALLY", "GOTO",
                        "GRANT", "GROUP", "HASH", "HAVING", "HEXTORAW", "HOUR",
                        "IDENTIFIED", "IDENTITY_INSERT", "IDENTITY", "IF",
                        "IMAGE", "IMMEDIATE", "IN", "INCREASE", "INCREMENT",
                        "INDEX", "INITIAL", "INITIALLY", "INNER", "INNERID",
                        "INSERT", "INSERTING", "INSTANTIABLE", "OVERRIDING",
                        "INSTEAD", "INT", "PLS_INTEGER", "INTEGER", "INTENT",
                        "INTERSECT", "INTERVAL", "INTO", "IS", "ISOLATION",
                        "JOIN", "KEY", "LAST", "LEADING", "LEFT", "LEVEL",
                        "LIKE", "LINK", "LOCAL", "LOCALLY", "LOCATION", "LOCK",
                        "UNLOCK", "ACCOUNT", "LOCKED", "LOGFILE", "LOGIN",
                        "LOGON", "LONGVARBINARY", "LONGVARCHAR", "LOOP",
                        "MANUAL", "MAP", "MATCH", "MATCHED", "MAX", "MAXSIZE",
                        "MAXVALUE", "MEMBER", "MERGE", "MIN", "MINEXTENTS",
                        "MINUS", "MINUTE", "MINVALUE", "MIRROR", "MODE",
                        "MODIFY", "MONEY", "MONTH", "MOUNT", "MATERIALIZED",
                        "MOVEMENT", "MAPPED", "REFRESH", "FAST", "COMPLETE",
                        "DEMAND", "NEVER", "BUILD", "PURGE", "SYNCHRONOUS",
                        "ASYNCHRONOUS", "NATURAL", "NEW", "NEXT", "NO",
                        "NOARCHIVELOG", "NOAUDIT", "NOROWDEPENDENCIES", "NOT",
                        "NOCACHE", "NOCYCLE", "NOMAXVALUE", "NOMINVALUE",
                        "NOORDER", "NOWAIT", "NULL", "NULLS", "NUMBER",
                        "NUMERIC", "NOSORT", "OBJECT", "OF", "OFF", "OFFLINE",
                        "OFFSET", "OLD", "ON", "ONCE", "ONLINE", "ONLY", "OPEN",
                        "OPTIMIZE", "OPTION", "OR", "ORDER", "OUT", "OUTER",
                        "OVERLAPS", "PACKAGE", "PAGE", "PARTIAL", "PARTITION",
                        "PARTITIONS", "PENDANT", "PERCENT", "PRECISION",
                        "PRESERVE", "PRIMARY", "PRINT", "PRIOR", "PRIVILEGES",
                        "PROCEDURE", "PUBLIC", "RAISE", "RANDOMLY", "RANGE",
                        "RAWTOHEX", "READ", "REAL", "REBUILD", "RECORD",
                        "RECORDS", "REF", "REFERENCES", "REFERENCE",
                        "REFERENCING", "RELATIVE", "RENAME", "REPEAT",
                        "REPEATABLE", "REPLACE", "RESIZE", "RESTORE",
                        "RESTRICT", "RESULT", "RETURN", "REVERSE", "REVOKE",
                        "RIGHT", "ROLE", "ROLLBACK", "ROLLFILE", "ROOT", "ROW",
                        "ROWCOUNT", "ROWDEPENDENCIES", "ROWNUM", "ROWS",
                        "SALT", "SAVEPOINT", "SCHEMA", "SECOND", "SELECT",
                        "SELF", "SEQUENCE", "SERIALIZABLE", "SERVER", "SET",
                        "SHARE", "SIBLINGS", "SIZE", "SMALLINT", "SNAPSHOT",
                        "SOME", "SOUND", "SPATIAL", "SPLIT", "SQL", "STATEMENT",
                        "STYLE", "STORAGE", "SUBPARTITION", "SUBPARTITIONS",
                        "SUBSTRING", "SUCCESSFUL", "SUM", "SWITCH", "SYNC",
                        "SYNONYM", "SYS_CONNECT_BY_PATH", "TABLESPACE",
                        "TABLE", "TEMPLATE", "TEMPORARY", "TEXT", "THEN",
                        "TIES", "TIME", "TIMER", "TIMESTAMP", "TIMESTAMPADD",
                        "TIMESTAMPDIFF", "TINYINT", "TO", "TOP", "TRAILING",
                        "TRANSACTION", "TRIGGER", "TRIGGERS", "TRIM",
                        "TRUNCATE", "TRUNCSIZE", "TYPE", "UNCOMMITTED", "UNDER",
                        "UNION", "UNIQUE", "UNTIL", "UP", "UPDATE", "UPDATING",
                        "USER", "USING", "USE_HASH", "USE_MERGE", "USE_NL",
                        "USE_NL_WITH_INDEX", "VALUE", "VALUES", "VARBINARY",
                        "VARCHAR", "VARCHAR2", "VARRAY", "VARYING", "VARIANCE",
                        "SINCE", "SKIP", "STDDEV", "VIEW", "VSIZE", "WAIT",
                        "WEEK", "WHEN", "WHENEVER", "WHERE", "WHILE", "WITH",
                        "WORK", "WRITE", "YEAR", "ANALYZE", "SERERR", "SUSPEND",
                        "LOGOUT", "LOGOFF", "RELATED", "LIMIT", "UNLIMITED",
                        "EXTERNALLY", "SESSION_PER_USER", "CONNECT_IDLE_TIME",
                        "FAILED_LOGIN_ATTEMPS", "PASSWORD_LIFE_TIME",
                        "PASSWORD_REUSE_TIME", "PASSWORD_REUSE_MAX",
                        "PASSWORD_LOCK_TIME", "PASSWORD_GRACE_TIME",
                        "CPU_PER_CALL", "CPU_PER_SESSION", "MEM_SPACE",
                        "READ_PER_CALL", "READ_PER_SESSION", "RULE", "STARTUP",
                        "LABEL", "SHUTDOWN", "TIMES", "ALLOW_IP",
                        "NOT_ALLOW_IP", "ALLOW_DATETIME", "NOT_ALLOW_DATETIME",
                        "PASSWORD_POLICY", "EVENTINFO", "DISKSPACE", "DEREF",
                        "DANGLING", "RETURNING", "SCOPE", "STRING", "SBYTE",
                        "SHORT", "USHORT", "UINT", "LONG", "ULONG", "VOID",
                        "CONST", "DO", "BREAK", "CONTINUE", "THROW", "FINALLY",
                        "TRY", "CATCH", "PROTECTED", "INTERNAL", "PRIVATE",
                        "ABSTRACT", "SEALED", "STATIC", "READONLY", "VIRTUAL",
                        "VISIBLE", "OVERRIDE", "EXTENDS", "EXTERN", "VOLATILE",
                        "JAVA", "CLASS", "BASE", "STRUCT", "GET", "SIZEOF",
                        "TYPEOF", "ADMIN", "REPLICATE", "VERIFY", "ZONE",
                        "VERTICAL", "LOG", "NONE", "LOB", "ERROR", "LESS",
                        "THAN", "EQU", "EXCHANGE", "STORE", "NOBRANCH",
                        "BRANCH", "CLUSTERBTR", "LIST", "NORMAL", "STANDBY",
                        "TRANSACTIONAL", "ARRAY", "ROLLUP", "CUBE", "GROUPING",
                        "OVER", "ROWID", "SECTION", "STAT", "UNBOUNDED",
                        "PRECEDING", "FOLLOWING", "AUTOEXTEND", "SETS",
                        "WRAPPED", "CONNECT_TIME", "TRXID", "VERSIONS",
                        "VERSIONS_STARTTIME", "VERSIONS_ENDTIME",
                        "VERSIONS_STARTTRXID", "VERSIONS_ENDTRXID",
                        "VERSIONS_OPERATION", "HUGE", "PATH", "FILESIZE",
                        "SESSION", "QUERY_REWRITE_INTEGRITY", "PRAGMA",
                        "AUTONOMOUS_TRANSACTION", "EXCEPTION_INIT", "SUBTYPE",
                        "BULK", "COLLECT", "FORALL", "INDICES", "SAVE",
                        "EXCEPTIONS", "DOMAIN", "USAGE", "COLLATION", "COLLATE",
                        "TIME_ZONE", "OVERLAY", "PLACING", "LARGE", "WITHOUT",
                        "DIAGNOSTICS", "CHARACTERISTICS", "SIMPLE", "PAD",
                        "SPACE", "SENSITIVE", "ASENSITIVE", "INSENSITIVE",
                        "SCROLL", "HOLD", "PIPELINED", "PIPE", "KEEP",
                        "DENSE_RANK", "COUNTER", "WITHIN", "SYSTEM", "SPFILE",
                        "MEMORY", "ACCESSED", "INITIALIZED", "LOGGING",
                        "NOLOGGING", "LNNVL", "MOD", "COLUMNS", "SAMPLE", "XML",
                        "PIVOT", "UNPIVOT", "SEED", "PARALLEL_ENABLE",
                        "AGGREGATE", "NOCOPY", "INCLUDING", "EXCLUDING",
                        "INDEXES", "INVISIBLE", "UNUSABLE", "DDL_CLONE",
                        "ARCHIVE", "INLINE", "TYPEDEF", "INCLUDE", "EXCLUDE",
                        "LSN", "INPUT", "RESULT_CACHE", "MONITORING",
                        "NOMONITORING", "CORRUPT", "STRICT", "LAX", "FORMAT",
                        "JSON", "KEYS", "JSON_QUERY", "JSON_VALUE", "ASCII",
                        "PRETTY", "WRAPPER", "CONDITIONAL", "UNCONDITIONAL",
                        "EMPTY", "TASK", "THREAD", "ERRORS", "BADFILE"));
    }
}
