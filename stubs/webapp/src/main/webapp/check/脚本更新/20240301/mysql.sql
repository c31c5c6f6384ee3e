-- Stand-in host: framework script 20240301
-- DELIMITER GO --
alter table frame_config add column isrestjsboot int;
GO
-- DELIMITER ; --
