-- 服务表有版本字段时无需更新
select count(1) from information_schema.columns
where table_schema = database() and table_name = 'frame_service' and column_name = 'serviceversion';
