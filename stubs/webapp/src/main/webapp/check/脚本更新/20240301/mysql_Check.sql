-- Stand-in host: framework script 20240301 — has frame_config got the isrestjsboot column?
select count(1) from information_schema.columns where table_schema = database() and table_name = 'frame_config' and column_name = 'isrestjsboot';
