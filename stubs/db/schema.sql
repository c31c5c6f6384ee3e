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

-- System parameters (frame 9.4+ names) that the rule scan reads. The host keeps most hardening on;
-- error details are still shown to the client, replay-attack defence is off and a super password is
-- still configured.
INSERT INTO frame_config (sysguid, configname, configvalue, description) VALUES
    ('cfg-0001', 'usermanage_user_password_forcechange', '1', '默认密码强制修改'),
    ('cfg-0002', 'usermanage_user_password_validdays', '90', '登录密码有效期(天)'),
    ('cfg-0003', 'ui_errormsg_show', '1', '页面显示具体报错信息'),
    ('cfg-0004', 'hideJQueryVersion', 'true', '隐藏jQuery版本号'),
    ('cfg-0005', 'security_urlparam_encode_enable', '1', 'url参数加密'),
    ('cfg-0006', 'security_replayattack_defense_enable', '0', '重放攻击防护'),
    ('cfg-0007', 'security_attachupload_defense_enable', '1', '附件上传防御'),
    ('cfg-0008', 'security_upload_filenum_check_enable', '1', '附件上传数量校验'),
    ('cfg-0009', 'SuperPasswordValue', '888888', '超级密码');

-- Attachment data sources; the connection string is stored encrypted as a whole (Druid ConfigTools).
CREATE TABLE frame_attachconfig (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    attach_connectionstringname VARCHAR(100),
    databasetype VARCHAR(20),
    attach_connectionstring VARCHAR(2000)
);
INSERT INTO frame_attachconfig VALUES
    ('att-0001', '附件库', 'mysql',
     'DR/1Y++h7Nc/UE0aDEFsIPcM72eQD63fFUcDFN7R/PFWpItFZjEXhXpL8DzX8Q51MSBzIKi/I05yXzH6y8kW6g==');

-- Data sources managed in the frame: one encrypted, one (report) with a plain password.
CREATE TABLE datasource (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    dsname VARCHAR(100),
    dstype VARCHAR(20),
    connectionstring VARCHAR(2000)
);
INSERT INTO datasource VALUES
    ('ds-0001', 'oa', 'mysql',
     'Rb+5+FJp6+hWm+sCAuAh/UES4wNm0XLydHkXbGf/lxRlL8jfnm+Jb9eH7rMzgSmWDYSXv0YWBPBKruzr9BEgxQ=='),
    ('ds-0002', 'report', 'mysql', 'Server=127.0.0.1;Port=3306;Database=report;Uid=report;Pwd=Report@123');

-- Mobile message subscriptions: only an index on userid, the unique index UQ_MESSAGES_USER
-- (userid, channelid) is missing.
CREATE TABLE messages_user (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    userid VARCHAR(50),
    channelid VARCHAR(50),
    KEY idx_messages_user_userid (userid)
);

-- Issue 6 (attachments, secret repair, components). Attachments uploaded through the frame: their
-- facts and their content.
CREATE TABLE IF NOT EXISTS frame_attachinfo (
    attachguid VARCHAR(50) NOT NULL PRIMARY KEY,
    attachfilename VARCHAR(500),
    contenttype VARCHAR(100),
    attachlength BIGINT,
    cliengguid VARCHAR(50),
    cliengtag VARCHAR(100),
    filepath VARCHAR(1000),
    uploaddatetime DATETIME
);
CREATE TABLE IF NOT EXISTS frame_attachstorage (
    attachguid VARCHAR(50) NOT NULL PRIMARY KEY,
    content LONGBLOB
);

-- Anti-tamper (secret) settings per table, none yet.
CREATE TABLE IF NOT EXISTS frame_antitamper (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    tablename VARCHAR(100),
    ismj TINYINT(1),
    anticolumns VARCHAR(1000),
    status INT,
    secretlevel INT
);

-- Component scripts and data that ran (the form and portal components carried by the frame jar):
-- form's script 1.0.0 and portal's 1.0.0 ran, form's script 1.1.0 and its data did not; the form
-- component's index on formcode is missing.
CREATE TABLE IF NOT EXISTS frame_componentversion (
    componentname VARCHAR(100) NOT NULL,
    scripttype VARCHAR(20) NOT NULL,
    version VARCHAR(50) NOT NULL,
    updatedate DATETIME,
    PRIMARY KEY (componentname, scripttype, version)
);
CREATE TABLE IF NOT EXISTS form_info (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    formname VARCHAR(100),
    formcode VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS portal_column (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    columnname VARCHAR(100)
);
INSERT IGNORE INTO frame_componentversion VALUES
    ('form', 'script', '1.0.0', '2026-12-01 09:00:00'),
    ('portal', 'script', '1.0.0', '2026-12-01 09:00:00');
