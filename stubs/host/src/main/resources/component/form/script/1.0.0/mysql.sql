-- Stand-in for the host framework: form component, script 1.0.0
CREATE TABLE IF NOT EXISTS form_info (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    formname VARCHAR(100),
    formcode VARCHAR(50)
);
