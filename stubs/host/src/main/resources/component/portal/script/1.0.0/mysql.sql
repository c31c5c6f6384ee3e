-- Stand-in for the host framework: portal component, script 1.0.0
CREATE TABLE IF NOT EXISTS portal_column (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    columnname VARCHAR(100)
);
