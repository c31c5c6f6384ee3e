-- Stand-in host: framework script 20240615
-- DELIMITER GO --
create table if not exists frame_loginlog (
    rowguid varchar(50) not null primary key,
    loginid varchar(50),
    logintime datetime
);
GO
-- DELIMITER ; --
