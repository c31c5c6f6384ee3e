-- Stand-in for the host database schema (MariaDB, lower_case_table_names=1, utf8mb4): the tables
-- the tool reads, with sample rows.
DROP DATABASE IF EXISTS checkhost;
CREATE DATABASE checkhost DEFAULT CHARACTER SET utf8mb4;
USE checkhost;

CREATE TABLE frame_config (
    rowid BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    sysguid VARCHAR(50),
    configname VARCHAR(100),
    configvalue VARCHAR(2000),
    description VARCHAR(500),
    clienttag VARCHAR(50),
    categoryguid VARCHAR(50),
    ordernumber INT,
    isrestjsboot INT,
    userconfig TINYINT(1),
    fileconfig TINYINT(1)
);
