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

-- Database jobs (table structures, modules, frame data checks). Written so that it can run twice.

-- The frame's database design that the table-structure check compares with the database: frame_ou is
-- designed with a longer ouname and a field oushortname the table lacks (its operatedate is a default
-- field the design leaves out); code_main is designed as it is.
CREATE TABLE IF NOT EXISTS table_basicinfo (
    tableid INT NOT NULL PRIMARY KEY,
    tableguid VARCHAR(50),
    tablename VARCHAR(100),
    sqltablename VARCHAR(100),
    tabletype INT
);
INSERT IGNORE INTO table_basicinfo VALUES
    (1, 'tb-0001', '部门', 'frame_ou', 1),
    (2, 'tb-0002', '代码', 'code_main', 1);
CREATE TABLE IF NOT EXISTS table_struct (
    fieldid INT NOT NULL PRIMARY KEY,
    tableid INT,
    fieldname VARCHAR(50),
    fieldtype VARCHAR(50),
    fieldlength INT,
    fieldjd INT,
    notnull TINYINT(1),
    fielddisplaytype VARCHAR(50)
);
INSERT IGNORE INTO table_struct VALUES
    (1, 1, 'ouguid', 'varchar', 50, NULL, 1, 'TextBox'),
    (2, 1, 'ouname', 'varchar', 100, NULL, 0, 'TextBox'),
    (3, 1, 'baseouguid', 'varchar', 50, NULL, 0, 'TextBox'),
    (4, 1, 'parentouguid', 'varchar', 50, NULL, 0, 'TextBox'),
    (5, 1, 'oucodelevel', 'varchar', 50, NULL, 0, 'TextBox'),
    (6, 1, 'createdate', 'date', 10, NULL, 0, 'DateBox'),
    (7, 1, 'oushortname', 'varchar', 50, NULL, 0, 'TextBox'),
    (8, 2, 'codeid', 'int', 10, NULL, 1, 'TextBox'),
    (9, 2, 'codename', 'varchar', 50, NULL, 0, 'TextBox');

-- Units: 总部 > 办公室 > 文书科. 文书科 has no extended info, and one user belongs to a unit that is
-- gone.
CREATE TABLE IF NOT EXISTS frame_ou (
    ouguid VARCHAR(50) NOT NULL PRIMARY KEY,
    ouname VARCHAR(50),
    baseouguid VARCHAR(50),
    parentouguid VARCHAR(50),
    oucodelevel VARCHAR(50),
    createdate DATE,
    operatedate DATETIME
);
INSERT IGNORE INTO frame_ou VALUES
    ('ou-root', '总部', 'ou-root', NULL, '001', '2020-01-01', NULL),
    ('ou-dept1', '办公室', 'ou-root', 'ou-root', '001.001', '2020-01-01', NULL),
    ('ou-dept1-1', '文书科', 'ou-root', 'ou-dept1', '001.001.001', '2021-06-01', NULL);
CREATE TABLE IF NOT EXISTS frame_ou_extendinfo (ouguid VARCHAR(50) NOT NULL PRIMARY KEY);
INSERT IGNORE INTO frame_ou_extendinfo VALUES ('ou-root'), ('ou-dept1');
-- the host's sign-in (rest/login) checks the SHA-256 of the password: admin / frame123, zhangsan / zhangsan123
CREATE TABLE IF NOT EXISTS frame_user (
    userguid VARCHAR(50) NOT NULL PRIMARY KEY,
    loginid VARCHAR(50),
    displayname VARCHAR(50),
    ouguid VARCHAR(50),
    password VARCHAR(64)
);
INSERT IGNORE INTO frame_user VALUES
    ('user-0001', 'admin', '管理员', 'ou-root', SHA2('frame123', 256)),
    ('user-0002', 'zhangsan', '张三', 'ou-gone', SHA2('zhangsan123', 256));
CREATE TABLE IF NOT EXISTS frame_user_extendinfo (userguid VARCHAR(50) NOT NULL PRIMARY KEY);
INSERT IGNORE INTO frame_user_extendinfo VALUES ('user-0001'), ('user-0002');
CREATE TABLE IF NOT EXISTS frame_user_secondou (userguid VARCHAR(50), ouguid VARCHAR(50));
-- roles; a user holding one marked isadmin is an administrator of the host
CREATE TABLE IF NOT EXISTS frame_role (
    roleguid VARCHAR(50) NOT NULL PRIMARY KEY,
    rolename VARCHAR(50),
    isadmin TINYINT(1)
);
INSERT IGNORE INTO frame_role VALUES ('role-admin', '系统管理员', 1), ('role-leader', '领导', 0);
-- a role given twice to the same user
CREATE TABLE IF NOT EXISTS frame_userrolerelation (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    userguid VARCHAR(50),
    roleguid VARCHAR(50),
    ouguid VARCHAR(50),
    dimensionguid VARCHAR(50)
);
INSERT IGNORE INTO frame_userrolerelation VALUES
    ('ur-0001', 'user-0001', 'role-admin', NULL, NULL),
    ('ur-0002', 'user-0001', 'role-admin', NULL, NULL),
    ('ur-0003', 'user-0002', 'role-leader', NULL, NULL);
-- a service without a name; its view carries a text column
CREATE TABLE IF NOT EXISTS frame_service (
    serviceguid VARCHAR(50) NOT NULL PRIMARY KEY,
    servicename VARCHAR(100),
    description TEXT
);
INSERT IGNORE INTO frame_service VALUES
    ('svc-0001', '组织架构服务', '用户、部门、角色'),
    ('svc-0002', NULL, NULL);
CREATE OR REPLACE VIEW view_frame_service AS SELECT serviceguid, servicename, description FROM frame_service;
-- a code item whose code is gone
CREATE TABLE IF NOT EXISTS code_main (codeid INT NOT NULL PRIMARY KEY, codename VARCHAR(50));
INSERT IGNORE INTO code_main VALUES (1, '性别');
CREATE TABLE IF NOT EXISTS code_items (itemid INT NOT NULL PRIMARY KEY, codeid INT, itemtext VARCHAR(50));
INSERT IGNORE INTO code_items VALUES (1, 1, '男'), (2, 1, '女'), (3, 9, '孤立项');

-- Modules (codes of 4 characters a level) and their grants. 系统管理 is open to all; 模块权限管理 lacks
-- its setting page and the sub-unit subscribe tree is missing; 督办 is granted to a role its parent 办公
-- does not grant.
CREATE TABLE IF NOT EXISTS frame_module (
    moduleguid VARCHAR(50) NOT NULL PRIMARY KEY,
    modulecode VARCHAR(50),
    modulename VARCHAR(100),
    moduleurl VARCHAR(2000)
);
INSERT IGNORE INTO frame_module VALUES
    ('mod-0001', '0001', '系统管理', ''),
    ('mod-0002', '00010001', '模块管理',
     'framemanager/orga/uiset/menu/module/framemodulelist;framemanager/orga/uiset/menu/module/framemodule'),
    ('mod-0003', '00010002', '模块权限管理', 'framemanager/orga/uiset/menu/module/modulerightmanagerlist'),
    ('mod-0004', '00010003', '模块订阅', 'framemanager/orga/uiset/menu/module/subscribemodule/subscribemoduletree'),
    ('mod-0005', '0002', '办公', ''),
    ('mod-0006', '00020001', '公文', 'oa/doc/doclist'),
    ('mod-0007', '00020002', '督办', 'oa/supervise/superviselist');
CREATE TABLE IF NOT EXISTS frame_moduleright (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    moduleguid VARCHAR(50),
    allowto VARCHAR(50),
    allowtype VARCHAR(20),
    righttype VARCHAR(20)
);
INSERT IGNORE INTO frame_moduleright VALUES
    ('mr-0001', 'mod-0001', '', 'All', 'public'),
    ('mr-0002', 'mod-0003', 'role-admin', 'Role', 'public'),
    ('mr-0003', 'mod-0005', 'ou-root', 'Ou', 'public'),
    ('mr-0004', 'mod-0005', 'ou-dept1', 'Ou', 'public'),
    ('mr-0005', 'mod-0006', 'ou-root', 'Ou', 'public'),
    ('mr-0006', 'mod-0006', 'ou-dept1-1', 'Ou', 'public'),
    ('mr-0007', 'mod-0007', 'role-leader', 'Role', 'public');

-- Stand-in for the Oracle-style dictionary view of DM and Kingbase, which MariaDB lacks: the columns of
-- this database, names and types in upper case.
CREATE OR REPLACE VIEW user_tab_columns AS
    SELECT UPPER(table_name) AS table_name, UPPER(column_name) AS column_name, UPPER(data_type) AS data_type
    FROM information_schema.columns WHERE table_schema = DATABASE();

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

-- Anti-tamper (secret) settings per table, none yet; the view the pages read the users through.
CREATE TABLE IF NOT EXISTS frame_antitamper (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    tablename VARCHAR(100),
    ismj TINYINT(1),
    anticolumns VARCHAR(1000),
    status INT,
    secretlevel INT
);
CREATE OR REPLACE VIEW view_frame_user AS SELECT userguid, loginid, displayname, ouguid FROM frame_user;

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
