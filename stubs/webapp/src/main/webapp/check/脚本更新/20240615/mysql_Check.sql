-- Stand-in host: framework script 20240615 — does the login log table exist?
select count(1) from information_schema.tables where table_schema = database() and table_name = 'frame_loginlog';
